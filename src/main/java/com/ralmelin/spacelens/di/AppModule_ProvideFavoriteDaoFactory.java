/*
 * Dagger factory for a FavoriteDao. The get method pulls a database from the injected provider and
 * passes it to the static provideFavoriteDao, which asks AppModule for the DAO and refuses a null
 * result.
 */
package com.ralmelin.spacelens.di;

import com.ralmelin.spacelens.data.local.FavoriteDao;
import com.ralmelin.spacelens.data.local.SpaceLensDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies a FavoriteDao by asking AppModule for it, using the SpaceLensDatabase the graph provides.
 */
public final class AppModule_ProvideFavoriteDaoFactory implements Factory<FavoriteDao> {
  /**
   * Stored unresolved, so no database is requested until get is called.
   */
  private final Provider<SpaceLensDatabase> databaseProvider;

  private AppModule_ProvideFavoriteDaoFactory(Provider<SpaceLensDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FavoriteDao get() {
    return provideFavoriteDao(databaseProvider.get());
  }

  public static AppModule_ProvideFavoriteDaoFactory create(
      Provider<SpaceLensDatabase> databaseProvider) {
    return new AppModule_ProvideFavoriteDaoFactory(databaseProvider);
  }

  public static FavoriteDao provideFavoriteDao(SpaceLensDatabase database) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFavoriteDao(database));
  }
}
