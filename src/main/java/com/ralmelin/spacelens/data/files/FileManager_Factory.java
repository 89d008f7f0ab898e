/*
 * Supplies FileManager objects to Dagger from two stored providers, a Context and the I/O
 * coroutine dispatcher. get reads both providers on every call, in constructor order, and passes
 * the results to newInstance, which calls the FileManager constructor.
 */
package com.ralmelin.spacelens.data.files;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FileManager_Factory implements Factory<FileManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private FileManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  /**
   * Nothing is cached here, so each get call returns a new FileManager.
   */
  @Override
  public FileManager get() {
    return newInstance(contextProvider.get(), ioDispatcherProvider.get());
  }

  public static FileManager_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new FileManager_Factory(contextProvider, ioDispatcherProvider);
  }

  public static FileManager newInstance(Context context, CoroutineDispatcher ioDispatcher) {
    return new FileManager(context, ioDispatcher);
  }
}
