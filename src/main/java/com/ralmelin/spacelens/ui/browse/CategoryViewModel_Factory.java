/*
 * Builds CategoryViewModel from six providers: the saved state handle, the storage repository, the
 * favorites DAO, the delete manager, the file operations manager and the operations repository.
 * create stores them, and each get() draws one value from every provider and passes them to
 * newInstance, which constructs a new view model. Nothing is cached here, so reuse across calls
 * depends only on how the graph uses this factory.
 */
package com.ralmelin.spacelens.ui.browse;

import androidx.lifecycle.SavedStateHandle;

import com.ralmelin.spacelens.data.delete.SafeDeleteManager;
import com.ralmelin.spacelens.data.fileops.FileOpsManager;
import com.ralmelin.spacelens.data.fileops.OperationsRepository;
import com.ralmelin.spacelens.data.local.FavoriteDao;
import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CategoryViewModel_Factory implements Factory<CategoryViewModel> {
  /**
   * Each provider field is final and set once in the constructor, so a factory always draws from
   * the same six sources.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<FavoriteDao> favoriteDaoProvider;

  private final Provider<SafeDeleteManager> deleteManagerProvider;

  private final Provider<FileOpsManager> fileOpsProvider;

  private final Provider<OperationsRepository> operationsRepositoryProvider;

  private CategoryViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<FavoriteDao> favoriteDaoProvider,
      Provider<SafeDeleteManager> deleteManagerProvider, Provider<FileOpsManager> fileOpsProvider,
      Provider<OperationsRepository> operationsRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.favoriteDaoProvider = favoriteDaoProvider;
    this.deleteManagerProvider = deleteManagerProvider;
    this.fileOpsProvider = fileOpsProvider;
    this.operationsRepositoryProvider = operationsRepositoryProvider;
  }

  @Override
  public CategoryViewModel get() {
    // Providers are read left to right in constructor order; if one throws, the later ones are not
    // consulted and no view model is made.
    return newInstance(savedStateHandleProvider.get(), storageRepositoryProvider.get(), favoriteDaoProvider.get(), deleteManagerProvider.get(), fileOpsProvider.get(), operationsRepositoryProvider.get());
  }

  public static CategoryViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<FavoriteDao> favoriteDaoProvider,
      Provider<SafeDeleteManager> deleteManagerProvider, Provider<FileOpsManager> fileOpsProvider,
      Provider<OperationsRepository> operationsRepositoryProvider) {
    return new CategoryViewModel_Factory(savedStateHandleProvider, storageRepositoryProvider, favoriteDaoProvider, deleteManagerProvider, fileOpsProvider, operationsRepositoryProvider);
  }

  /**
   * Takes already-resolved dependencies, so callers holding their own instances can build the view
   * model without going through providers.
   */
  public static CategoryViewModel newInstance(SavedStateHandle savedStateHandle,
      StorageRepository storageRepository, FavoriteDao favoriteDao,
      SafeDeleteManager deleteManager, FileOpsManager fileOps,
      OperationsRepository operationsRepository) {
    return new CategoryViewModel(savedStateHandle, storageRepository, favoriteDao, deleteManager, fileOps, operationsRepository);
  }
}
