/*
 * Assembles StorageRepository objects from six dependencies: a MediaStore data source, a storage
 * statistics source, file and history DAOs, the settings repository and the I/O coroutine
 * dispatcher. create stores one provider for each, and get pulls a value from every provider and
 * hands all six to newInstance, which calls the constructor. Nothing is cached here, so each get
 * call yields a new repository; whether the dependencies inside it are shared depends on the
 * providers given to create.
 */
package com.ralmelin.spacelens.data.repository;

import com.ralmelin.spacelens.data.local.FileDao;
import com.ralmelin.spacelens.data.local.HistoryDao;
import com.ralmelin.spacelens.data.mediastore.MediaStoreDataSource;
import com.ralmelin.spacelens.data.prefs.SettingsRepository;
import com.ralmelin.spacelens.data.storage.StorageStatsDataSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class StorageRepository_Factory implements Factory<StorageRepository> {
  /**
   * The six provider fields are final and set once in the constructor, so a given factory always
   * draws from the same providers.
   */
  private final Provider<MediaStoreDataSource> mediaStoreProvider;

  private final Provider<StorageStatsDataSource> storageStatsProvider;

  private final Provider<FileDao> fileDaoProvider;

  private final Provider<HistoryDao> historyDaoProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private StorageRepository_Factory(Provider<MediaStoreDataSource> mediaStoreProvider,
      Provider<StorageStatsDataSource> storageStatsProvider, Provider<FileDao> fileDaoProvider,
      Provider<HistoryDao> historyDaoProvider, Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.mediaStoreProvider = mediaStoreProvider;
    this.storageStatsProvider = storageStatsProvider;
    this.fileDaoProvider = fileDaoProvider;
    this.historyDaoProvider = historyDaoProvider;
    this.settingsProvider = settingsProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public StorageRepository get() {
    // Providers are read left to right in constructor order: media store, storage stats, file DAO,
    // history DAO, settings, then dispatcher. Changing the StorageRepository constructor requires
    // reordering these calls.
    return newInstance(mediaStoreProvider.get(), storageStatsProvider.get(), fileDaoProvider.get(), historyDaoProvider.get(), settingsProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Parameters follow the constructor's order; because no two of them have the same Provider type,
   * a swapped argument fails to compile instead of silently mixing up dependencies.
   */
  public static StorageRepository_Factory create(
      Provider<MediaStoreDataSource> mediaStoreProvider,
      Provider<StorageStatsDataSource> storageStatsProvider,
      Provider<FileDao> fileDaoProvider, Provider<HistoryDao> historyDaoProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new StorageRepository_Factory(mediaStoreProvider, storageStatsProvider, fileDaoProvider, historyDaoProvider, settingsProvider, ioDispatcherProvider);
  }

  /**
   * Takes the dependencies already resolved, for callers that want to bypass the providers.
   */
  public static StorageRepository newInstance(MediaStoreDataSource mediaStore,
      StorageStatsDataSource storageStats, FileDao fileDao, HistoryDao historyDao,
      SettingsRepository settings, CoroutineDispatcher ioDispatcher) {
    return new StorageRepository(mediaStore, storageStats, fileDao, historyDao, settings, ioDispatcher);
  }
}
