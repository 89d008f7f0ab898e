/*
 * Wires TrashRepository into the Dagger graph from a Context provider and a dispatcher provider.
 * create stores both, and each get() pulls one value from each and passes them to newInstance,
 * which builds a new repository on every call.
 */
package com.ralmelin.spacelens.data.trash;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class TrashRepository_Factory implements Factory<TrashRepository> {
  private final Provider<Context> contextProvider;

  /**
   * The dispatcher handed to the repository; nothing in this factory checks which thread pool it
   * belongs to.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private TrashRepository_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public TrashRepository get() {
    return newInstance(contextProvider.get(), ioDispatcherProvider.get());
  }

  public static TrashRepository_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new TrashRepository_Factory(contextProvider, ioDispatcherProvider);
  }

  public static TrashRepository newInstance(Context context, CoroutineDispatcher ioDispatcher) {
    return new TrashRepository(context, ioDispatcher);
  }
}
