/*
 * Builds FolderViewModel objects for Dagger from one Provider per constructor dependency. create()
 * stores the four providers. Each get() asks every provider for a value, in the order saved state,
 * file manager, archive manager, SAF manager, and passes them through newInstance() to the
 * constructor, so every call returns a new view model. The provider fields are final and never
 * replaced.
 */
package com.ralmelin.spacelens.ui.browse;

import androidx.lifecycle.SavedStateHandle;

import com.ralmelin.spacelens.data.archive.ArchiveManager;
import com.ralmelin.spacelens.data.files.FileManager;
import com.ralmelin.spacelens.data.files.SafManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FolderViewModel_Factory implements Factory<FolderViewModel> {
  /**
   * Each provider is queried on every get(); whether calls share a dependency object depends on
   * how that provider itself was bound.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FileManager> fileManagerProvider;

  private final Provider<ArchiveManager> archiveManagerProvider;

  private final Provider<SafManager> safManagerProvider;

  /**
   * Private, so a factory is obtained only through create().
   */
  private FolderViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FileManager> fileManagerProvider,
      Provider<ArchiveManager> archiveManagerProvider,
      Provider<SafManager> safManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.fileManagerProvider = fileManagerProvider;
    this.archiveManagerProvider = archiveManagerProvider;
    this.safManagerProvider = safManagerProvider;
  }

  @Override
  public FolderViewModel get() {
    return newInstance(savedStateHandleProvider.get(), fileManagerProvider.get(), archiveManagerProvider.get(), safManagerProvider.get());
  }

  public static FolderViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FileManager> fileManagerProvider,
      Provider<ArchiveManager> archiveManagerProvider,
      Provider<SafManager> safManagerProvider) {
    return new FolderViewModel_Factory(savedStateHandleProvider, fileManagerProvider, archiveManagerProvider, safManagerProvider);
  }

  /**
   * Static and free of providers, so code that already holds all four dependencies can build the
   * view model without a factory.
   */
  public static FolderViewModel newInstance(SavedStateHandle savedStateHandle,
      FileManager fileManager, ArchiveManager archiveManager, SafManager safManager) {
    return new FolderViewModel(savedStateHandle, fileManager, archiveManager, safManager);
  }
}
