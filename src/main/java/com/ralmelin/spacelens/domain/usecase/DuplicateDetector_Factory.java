/*
 * Creates DuplicateDetector instances for the Dagger graph from a Context and a
 * CoroutineDispatcher. create captures the two providers; get() resolves both each time it runs
 * and forwards them to newInstance, so two calls yield two detectors unless the graph scopes this
 * factory.
 */
package com.ralmelin.spacelens.domain.usecase;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DuplicateDetector_Factory implements Factory<DuplicateDetector> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private DuplicateDetector_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public DuplicateDetector get() {
    // Context is resolved before the dispatcher, matching the constructor's parameter order.
    return newInstance(contextProvider.get(), dispatcherProvider.get());
  }

  public static DuplicateDetector_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new DuplicateDetector_Factory(contextProvider, dispatcherProvider);
  }

  public static DuplicateDetector newInstance(Context context, CoroutineDispatcher dispatcher) {
    return new DuplicateDetector(context, dispatcher);
  }
}
