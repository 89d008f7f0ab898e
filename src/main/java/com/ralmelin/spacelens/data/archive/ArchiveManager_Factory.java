/*
 * Supplies ArchiveManager instances to Dagger by holding a provider of the I/O coroutine
 * dispatcher; get reads the dispatcher from it on every call and hands it to newInstance, which
 * constructs the manager.
 */
package com.ralmelin.spacelens.data.archive;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class ArchiveManager_Factory implements Factory<ArchiveManager> {
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private ArchiveManager_Factory(Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public ArchiveManager get() {
    return newInstance(ioDispatcherProvider.get());
  }

  public static ArchiveManager_Factory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new ArchiveManager_Factory(ioDispatcherProvider);
  }

  /**
   * newInstance skips the provider, so a caller that already holds a dispatcher can build an
   * ArchiveManager directly.
   */
  public static ArchiveManager newInstance(CoroutineDispatcher ioDispatcher) {
    return new ArchiveManager(ioDispatcher);
  }
}
