/*
 * Builds SafeDeleteManager objects from two Dagger providers, one for a Context and one for the
 * I/O coroutine dispatcher. create stores both providers, and each get call reads them and passes
 * the values to newInstance, the one place that calls the constructor.
 */
package com.ralmelin.spacelens.data.delete;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class SafeDeleteManager_Factory implements Factory<SafeDeleteManager> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private SafeDeleteManager_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public SafeDeleteManager get() {
    // The arguments must follow the order of newInstance, context first and dispatcher second.
    return newInstance(contextProvider.get(), ioDispatcherProvider.get());
  }

  public static SafeDeleteManager_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new SafeDeleteManager_Factory(contextProvider, ioDispatcherProvider);
  }

  public static SafeDeleteManager newInstance(Context context, CoroutineDispatcher ioDispatcher) {
    return new SafeDeleteManager(context, ioDispatcher);
  }
}
