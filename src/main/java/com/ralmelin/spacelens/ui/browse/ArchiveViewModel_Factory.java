/*
 * Builds ArchiveViewModel from a SavedStateHandle and an ArchiveManager. create keeps the two
 * providers, and on each call get() takes one value from each and constructs a new view model
 * through newInstance, so nothing is shared between calls except what the providers themselves
 * return.
 */
package com.ralmelin.spacelens.ui.browse;

import androidx.lifecycle.SavedStateHandle;

import com.ralmelin.spacelens.data.archive.ArchiveManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArchiveViewModel_Factory implements Factory<ArchiveViewModel> {
  /**
   * Read on each get(), so each view model receives whatever handle the provider returns at that
   * moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ArchiveManager> archiveManagerProvider;

  private ArchiveViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArchiveManager> archiveManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.archiveManagerProvider = archiveManagerProvider;
  }

  @Override
  public ArchiveViewModel get() {
    return newInstance(savedStateHandleProvider.get(), archiveManagerProvider.get());
  }

  public static ArchiveViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArchiveManager> archiveManagerProvider) {
    return new ArchiveViewModel_Factory(savedStateHandleProvider, archiveManagerProvider);
  }

  public static ArchiveViewModel newInstance(SavedStateHandle savedStateHandle,
      ArchiveManager archiveManager) {
    return new ArchiveViewModel(savedStateHandle, archiveManager);
  }
}
