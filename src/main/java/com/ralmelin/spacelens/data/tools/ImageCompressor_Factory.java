/*
 * Supplies ImageCompressor instances to the Dagger graph: create stores three providers, and each
 * get() pulls a fresh Context, MediaSaver and CoroutineDispatcher from them and hands them to
 * newInstance, which calls the constructor directly. No instance is cached here, so any reuse
 * depends on how the graph wraps this factory.
 */
package com.ralmelin.spacelens.data.tools;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ImageCompressor_Factory implements Factory<ImageCompressor> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaSaver> mediaSaverProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private ImageCompressor_Factory(Provider<Context> contextProvider,
      Provider<MediaSaver> mediaSaverProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.mediaSaverProvider = mediaSaverProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public ImageCompressor get() {
    // Providers are asked in constructor-argument order; if one throws, the exception propagates
    // before ImageCompressor is constructed.
    return newInstance(contextProvider.get(), mediaSaverProvider.get(), dispatcherProvider.get());
  }

  public static ImageCompressor_Factory create(Provider<Context> contextProvider,
      Provider<MediaSaver> mediaSaverProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new ImageCompressor_Factory(contextProvider, mediaSaverProvider, dispatcherProvider);
  }

  public static ImageCompressor newInstance(Context context, MediaSaver mediaSaver,
      CoroutineDispatcher dispatcher) {
    return new ImageCompressor(context, mediaSaver, dispatcher);
  }
}
