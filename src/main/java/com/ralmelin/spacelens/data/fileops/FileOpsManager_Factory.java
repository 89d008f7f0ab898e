/*
 * Produces FileOpsManager objects for Dagger from a Context provider and an I/O coroutine
 * dispatcher provider. Each get call reads a value from both providers, context before dispatcher,
 * and forwards them to newInstance, which runs the constructor.
 */
package com.ralmelin.spacelens.data.fileops;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FileOpsManager_Factory implements Factory<FileOpsManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private FileOpsManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public FileOpsManager get() {
    return newInstance(contextProvider.get(), ioDispatcherProvider.get());
  }

  public static FileOpsManager_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new FileOpsManager_Factory(contextProvider, ioDispatcherProvider);
  }

  /**
   * A caller holding both values can use this directly and bypass the providers.
   */
  public static FileOpsManager newInstance(Context context, CoroutineDispatcher ioDispatcher) {
    return new FileOpsManager(context, ioDispatcher);
  }
}
