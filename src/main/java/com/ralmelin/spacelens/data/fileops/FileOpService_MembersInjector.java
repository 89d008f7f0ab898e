/*
 * Fills the two injected fields of an existing FileOpService, repository and storageRepository,
 * rather than constructing it. create stores one provider per field; injectMembers then fetches a
 * value from each provider and assigns it through the matching static inject method, repository
 * first.
 */
package com.ralmelin.spacelens.data.fileops;

import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FileOpService_MembersInjector implements MembersInjector<FileOpService> {
  private final Provider<OperationsRepository> repositoryProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private FileOpService_MembersInjector(Provider<OperationsRepository> repositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  @Override
  public void injectMembers(FileOpService instance) {
    injectRepository(instance, repositoryProvider.get());
    injectStorageRepository(instance, storageRepositoryProvider.get());
  }

  public static MembersInjector<FileOpService> create(Provider<OperationsRepository> repositoryProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    return new FileOpService_MembersInjector(repositoryProvider, storageRepositoryProvider);
  }

  /**
   * The field is written directly, so it has to be visible from this package.
   */
  public static void injectRepository(FileOpService instance, OperationsRepository repository) {
    instance.repository = repository;
  }

  public static void injectStorageRepository(FileOpService instance,
      StorageRepository storageRepository) {
    instance.storageRepository = storageRepository;
  }
}
