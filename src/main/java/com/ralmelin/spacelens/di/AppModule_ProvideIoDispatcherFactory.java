package com.ralmelin.spacelens.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Supplies the @IoDispatcher CoroutineDispatcher; the module method takes no dependencies, so
 * one shared factory instance serves every binding.
 */
public final class AppModule_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  public static AppModule_ProvideIoDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideIoDispatcher() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideIoDispatcher());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideIoDispatcherFactory INSTANCE =
        new AppModule_ProvideIoDispatcherFactory();
  }
}
