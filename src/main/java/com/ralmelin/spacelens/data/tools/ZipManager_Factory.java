package com.ralmelin.spacelens.data.tools;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Builds one ZipManager per get() call. The dispatcher is the one bound with the @IoDispatcher qualifier.
 */
public final class ZipManager_Factory implements Factory<ZipManager> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaSaver> mediaSaverProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private ZipManager_Factory(Provider<Context> contextProvider,
      Provider<MediaSaver> mediaSaverProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.mediaSaverProvider = mediaSaverProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public ZipManager get() {
    // The dispatcher passed here is whatever the graph binds for @IoDispatcher, and nothing
    // in this factory checks which pool it is.
    return newInstance(contextProvider.get(), mediaSaverProvider.get(), ioDispatcherProvider.get());
  }

  public static ZipManager_Factory create(Provider<Context> contextProvider,
      Provider<MediaSaver> mediaSaverProvider, Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new ZipManager_Factory(contextProvider, mediaSaverProvider, ioDispatcherProvider);
  }

  public static ZipManager newInstance(Context context, MediaSaver mediaSaver,
      CoroutineDispatcher ioDispatcher) {
    // Takes the dependencies in the same order as the ZipManager constructor, so a reordering
    // there must be matched here.
    return new ZipManager(context, mediaSaver, ioDispatcher);
  }
}
