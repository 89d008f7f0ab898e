/*
 * Builds OperationsViewModel objects for Dagger from a single repository provider. create() wraps
 * the provider. Each get() resolves it and passes the repository through newInstance() to the
 * constructor, so every call returns a new view model.
 */
package com.ralmelin.spacelens.ui.fileops;

import com.ralmelin.spacelens.data.fileops.OperationsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OperationsViewModel_Factory implements Factory<OperationsViewModel> {
  private final Provider<OperationsRepository> repositoryProvider;

  /**
   * Private, so a factory is obtained only through create().
   */
  private OperationsViewModel_Factory(Provider<OperationsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public OperationsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static OperationsViewModel_Factory create(
      Provider<OperationsRepository> repositoryProvider) {
    return new OperationsViewModel_Factory(repositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the view model without a factory.
   */
  public static OperationsViewModel newInstance(OperationsRepository repository) {
    return new OperationsViewModel(repository);
  }
}
