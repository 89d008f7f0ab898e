/*
 * Supplies FolderPickerViewModel to the graph from a Context provider and an OperationsRepository
 * provider. create keeps both; every get() reads them once and hands the values to newInstance,
 * which calls the constructor, so each call returns a separate view model.
 */
package com.ralmelin.spacelens.ui.browse;

import android.content.Context;

import com.ralmelin.spacelens.data.fileops.OperationsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FolderPickerViewModel_Factory implements Factory<FolderPickerViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<OperationsRepository> repositoryProvider;

  private FolderPickerViewModel_Factory(Provider<Context> contextProvider,
      Provider<OperationsRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FolderPickerViewModel get() {
    // If either provider throws, the exception propagates and no view model is built.
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static FolderPickerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<OperationsRepository> repositoryProvider) {
    return new FolderPickerViewModel_Factory(contextProvider, repositoryProvider);
  }

  public static FolderPickerViewModel newInstance(Context context,
      OperationsRepository repository) {
    return new FolderPickerViewModel(context, repository);
  }
}
