/*
 * Builds MessagingMediaViewModel instances: create stores a SavedStateHandle provider and a
 * StorageRepository provider, and each get call pulls one value from each and passes them to
 * newInstance, which calls the constructor. Because the handle comes from its provider on every
 * get, each new ViewModel receives whatever handle that provider returns at that moment.
 */
package com.ralmelin.spacelens.ui.tools;

import androidx.lifecycle.SavedStateHandle;

import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MessagingMediaViewModel_Factory implements Factory<MessagingMediaViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private MessagingMediaViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  @Override
  public MessagingMediaViewModel get() {
    // The arguments are passed in constructor order, the handle first and the repository second,
    // and neither value is cached between calls.
    return newInstance(savedStateHandleProvider.get(), storageRepositoryProvider.get());
  }

  public static MessagingMediaViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    return new MessagingMediaViewModel_Factory(savedStateHandleProvider, storageRepositoryProvider);
  }

  /**
   * Callers that already hold both a handle and a repository can call this directly and skip the
   * providers.
   */
  public static MessagingMediaViewModel newInstance(SavedStateHandle savedStateHandle,
      StorageRepository storageRepository) {
    return new MessagingMediaViewModel(savedStateHandle, storageRepository);
  }
}
