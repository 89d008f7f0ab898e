/*
 * Creates SystemBreakdownViewModel instances from three Providers that create() stores: a Context,
 * a StorageRepository and a CoroutineDispatcher. Each get() reads every provider once, in
 * constructor order, and hands the values to newInstance, which calls the constructor. newInstance
 * can also be used directly with arguments the caller already has.
 */
package com.ralmelin.spacelens.ui.home;

import android.content.Context;

import com.ralmelin.spacelens.data.repository.StorageRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SystemBreakdownViewModel_Factory implements Factory<SystemBreakdownViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  /**
   * Supplies the dispatcher passed on as the view model's io argument; which dispatcher that is
   * depends on the binding behind this provider.
   */
  private final Provider<CoroutineDispatcher> ioProvider;

  private SystemBreakdownViewModel_Factory(Provider<Context> contextProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<CoroutineDispatcher> ioProvider) {
    this.contextProvider = contextProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.ioProvider = ioProvider;
  }

  @Override
  public SystemBreakdownViewModel get() {
    return newInstance(contextProvider.get(), storageRepositoryProvider.get(), ioProvider.get());
  }

  public static SystemBreakdownViewModel_Factory create(Provider<Context> contextProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<CoroutineDispatcher> ioProvider) {
    return new SystemBreakdownViewModel_Factory(contextProvider, storageRepositoryProvider, ioProvider);
  }

  public static SystemBreakdownViewModel newInstance(Context context,
      StorageRepository storageRepository, CoroutineDispatcher io) {
    return new SystemBreakdownViewModel(context, storageRepository, io);
  }
}
