/*
 * Builds AppsViewModel instances: create stores a Context provider and a CoroutineDispatcher
 * provider, and each get call draws one value from each and hands them to newInstance, which calls
 * the constructor. newInstance also serves callers that already hold both values.
 */
package com.ralmelin.spacelens.ui.tools;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppsViewModel_Factory implements Factory<AppsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioProvider;

  private AppsViewModel_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioProvider) {
    this.contextProvider = contextProvider;
    this.ioProvider = ioProvider;
  }

  @Override
  public AppsViewModel get() {
    // The arguments follow the constructor's order, context first and dispatcher second, and both
    // providers are queried afresh on each call.
    return newInstance(contextProvider.get(), ioProvider.get());
  }

  public static AppsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioProvider) {
    return new AppsViewModel_Factory(contextProvider, ioProvider);
  }

  public static AppsViewModel newInstance(Context context, CoroutineDispatcher io) {
    return new AppsViewModel(context, io);
  }
}
