package com.ralmelin.spacelens.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Supplies the @DefaultDispatcher CoroutineDispatcher; the module method takes no dependencies, so
 * one shared factory instance serves every binding.
 */
public final class AppModule_ProvideDefaultDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideDefaultDispatcher();
  }

  public static AppModule_ProvideDefaultDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideDefaultDispatcher() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDefaultDispatcher());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideDefaultDispatcherFactory INSTANCE =
        new AppModule_ProvideDefaultDispatcherFactory();
  }
}
