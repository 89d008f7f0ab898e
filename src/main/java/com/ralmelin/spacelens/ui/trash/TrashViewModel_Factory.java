/*
 * Builds TrashViewModel instances from two repository providers. create stores the providers, and
 * each get call asks both providers for a value and passes them through newInstance to the
 * constructor. newInstance lets a caller that already holds both repositories build the model
 * without any providers.
 */
package com.ralmelin.spacelens.ui.trash;

import com.ralmelin.spacelens.data.repository.StorageRepository;
import com.ralmelin.spacelens.data.trash.TrashRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TrashViewModel_Factory implements Factory<TrashViewModel> {
  private final Provider<TrashRepository> trashRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private TrashViewModel_Factory(Provider<TrashRepository> trashRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    this.trashRepositoryProvider = trashRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  @Override
  public TrashViewModel get() {
    // The trash repository is fetched before the storage repository, matching the order of the
    // constructor's parameters.
    return newInstance(trashRepositoryProvider.get(), storageRepositoryProvider.get());
  }

  public static TrashViewModel_Factory create(Provider<TrashRepository> trashRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    return new TrashViewModel_Factory(trashRepositoryProvider, storageRepositoryProvider);
  }

  public static TrashViewModel newInstance(TrashRepository trashRepository,
      StorageRepository storageRepository) {
    return new TrashViewModel(trashRepository, storageRepository);
  }
}
