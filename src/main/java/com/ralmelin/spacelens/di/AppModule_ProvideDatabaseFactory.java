package com.ralmelin.spacelens.di;

import android.content.Context;

import com.ralmelin.spacelens.data.local.SpaceLensDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies the SpaceLensDatabase built by AppModule from the application context; the singleton
 * scope is applied by the component, not here.
 */
public final class AppModule_ProvideDatabaseFactory implements Factory<SpaceLensDatabase> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SpaceLensDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static SpaceLensDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
