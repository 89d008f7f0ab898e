/*
 * Creates StorageStatsDataSource objects from a Context supplied through Dagger. create keeps the
 * Context provider, and each get call reads a Context from it and passes it to newInstance, which
 * calls the constructor.
 */
package com.ralmelin.spacelens.data.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StorageStatsDataSource_Factory implements Factory<StorageStatsDataSource> {
  private final Provider<Context> contextProvider;

  private StorageStatsDataSource_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageStatsDataSource get() {
    return newInstance(contextProvider.get());
  }

  public static StorageStatsDataSource_Factory create(Provider<Context> contextProvider) {
    return new StorageStatsDataSource_Factory(contextProvider);
  }

  /**
   * Direct construction path that bypasses the provider.
   */
  public static StorageStatsDataSource newInstance(Context context) {
    return new StorageStatsDataSource(context);
  }
}
