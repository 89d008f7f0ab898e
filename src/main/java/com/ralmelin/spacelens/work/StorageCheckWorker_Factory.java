/*
 * Builds StorageCheckWorker objects by combining two values known only at run time, Context and
 * WorkerParameters, with a StorageStatsDataSource taken from an injected provider. create stores
 * the provider, and get fetches the data source on each call and hands all three values to
 * newInstance.
 */
package com.ralmelin.spacelens.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.ralmelin.spacelens.data.storage.StorageStatsDataSource;

import dagger.internal.Provider;

public final class StorageCheckWorker_Factory {
  private final Provider<StorageStatsDataSource> storageStatsProvider;

  private StorageCheckWorker_Factory(Provider<StorageStatsDataSource> storageStatsProvider) {
    this.storageStatsProvider = storageStatsProvider;
  }

  public StorageCheckWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, storageStatsProvider.get());
  }

  public static StorageCheckWorker_Factory create(
      Provider<StorageStatsDataSource> storageStatsProvider) {
    return new StorageCheckWorker_Factory(storageStatsProvider);
  }

  /**
   * Can be called directly when the data source is already at hand, without going through the
   * provider.
   */
  public static StorageCheckWorker newInstance(Context context, WorkerParameters params,
      StorageStatsDataSource storageStats) {
    return new StorageCheckWorker(context, params, storageStats);
  }
}
