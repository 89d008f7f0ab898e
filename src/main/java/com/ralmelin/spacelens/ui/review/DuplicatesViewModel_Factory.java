/*
 * Creates DuplicatesViewModel instances from three Providers: a DuplicateRepository, a
 * StorageRepository and a SafeDeleteManager. The constructor is private, so create() is the way to
 * get a factory, and it only stores the providers. Each get() reads every provider once, in
 * constructor order, and passes the results to newInstance, which calls the DuplicatesViewModel
 * constructor. Callers that already have the three dependencies can call newInstance themselves.
 */
package com.ralmelin.spacelens.ui.review;

import com.ralmelin.spacelens.data.delete.SafeDeleteManager;
import com.ralmelin.spacelens.data.repository.DuplicateRepository;
import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DuplicatesViewModel_Factory implements Factory<DuplicatesViewModel> {
  private final Provider<DuplicateRepository> duplicateRepositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<SafeDeleteManager> deleteManagerProvider;

  private DuplicatesViewModel_Factory(
      Provider<DuplicateRepository> duplicateRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<SafeDeleteManager> deleteManagerProvider) {
    this.duplicateRepositoryProvider = duplicateRepositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.deleteManagerProvider = deleteManagerProvider;
  }

  @Override
  public DuplicatesViewModel get() {
    // A new DuplicatesViewModel is built on every call; the repositories and delete manager it
    // receives are shared between calls only if their providers return the same objects.
    return newInstance(duplicateRepositoryProvider.get(), storageRepositoryProvider.get(), deleteManagerProvider.get());
  }

  public static DuplicatesViewModel_Factory create(
      Provider<DuplicateRepository> duplicateRepositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<SafeDeleteManager> deleteManagerProvider) {
    return new DuplicatesViewModel_Factory(duplicateRepositoryProvider, storageRepositoryProvider, deleteManagerProvider);
  }

  public static DuplicatesViewModel newInstance(DuplicateRepository duplicateRepository,
      StorageRepository storageRepository, SafeDeleteManager deleteManager) {
    return new DuplicatesViewModel(duplicateRepository, storageRepository, deleteManager);
  }
}
