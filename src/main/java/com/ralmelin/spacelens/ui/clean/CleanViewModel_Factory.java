/*
 * Builds CleanViewModel objects for Dagger from two providers, one for the storage repository and
 * one for the duplicate repository. create() stores the providers, and get() resolves both in that
 * order on every call. get() then hands the values through newInstance() to the constructor, so
 * each call returns a new view model.
 */
package com.ralmelin.spacelens.ui.clean;

import com.ralmelin.spacelens.data.repository.DuplicateRepository;
import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CleanViewModel_Factory implements Factory<CleanViewModel> {
  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<DuplicateRepository> duplicateRepositoryProvider;

  /**
   * Private, so outside code obtains a factory only through create().
   */
  private CleanViewModel_Factory(Provider<StorageRepository> storageRepositoryProvider,
      Provider<DuplicateRepository> duplicateRepositoryProvider) {
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.duplicateRepositoryProvider = duplicateRepositoryProvider;
  }

  @Override
  public CleanViewModel get() {
    return newInstance(storageRepositoryProvider.get(), duplicateRepositoryProvider.get());
  }

  public static CleanViewModel_Factory create(
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<DuplicateRepository> duplicateRepositoryProvider) {
    return new CleanViewModel_Factory(storageRepositoryProvider, duplicateRepositoryProvider);
  }

  /**
   * Static and free of providers, so a caller that already holds both repositories can build the
   * view model directly.
   */
  public static CleanViewModel newInstance(StorageRepository storageRepository,
      DuplicateRepository duplicateRepository) {
    return new CleanViewModel(storageRepository, duplicateRepository);
  }
}
