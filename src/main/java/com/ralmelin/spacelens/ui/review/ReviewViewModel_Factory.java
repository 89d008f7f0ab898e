/*
 * Creates ReviewViewModel instances from three Providers: a SavedStateHandle, a StorageRepository
 * and a SafeDeleteManager. create() only stores the providers, because the constructor is private.
 * Each get() reads every provider once, in constructor order, and passes the values to
 * newInstance, which calls the ReviewViewModel constructor. newInstance also accepts a handle and
 * dependencies supplied directly by the caller.
 */
package com.ralmelin.spacelens.ui.review;

import androidx.lifecycle.SavedStateHandle;

import com.ralmelin.spacelens.data.delete.SafeDeleteManager;
import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReviewViewModel_Factory implements Factory<ReviewViewModel> {
  /**
   * The handle is resolved on each get() like the other two dependencies; the factory itself keeps
   * only the provider, never a handle.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<SafeDeleteManager> deleteManagerProvider;

  private ReviewViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<SafeDeleteManager> deleteManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.deleteManagerProvider = deleteManagerProvider;
  }

  @Override
  public ReviewViewModel get() {
    return newInstance(savedStateHandleProvider.get(), storageRepositoryProvider.get(), deleteManagerProvider.get());
  }

  public static ReviewViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<SafeDeleteManager> deleteManagerProvider) {
    return new ReviewViewModel_Factory(savedStateHandleProvider, storageRepositoryProvider, deleteManagerProvider);
  }

  public static ReviewViewModel newInstance(SavedStateHandle savedStateHandle,
      StorageRepository storageRepository, SafeDeleteManager deleteManager) {
    return new ReviewViewModel(savedStateHandle, storageRepository, deleteManager);
  }
}
