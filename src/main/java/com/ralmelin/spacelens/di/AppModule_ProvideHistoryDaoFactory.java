/*
 * Dagger factory for a HistoryDao. The get method pulls a database from the injected provider and
 * passes it to the static provideHistoryDao, which asks AppModule for the DAO and refuses a null
 * result.
 */
package com.ralmelin.spacelens.di;

import com.ralmelin.spacelens.data.local.HistoryDao;
import com.ralmelin.spacelens.data.local.SpaceLensDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Supplies a HistoryDao by asking AppModule for it, using the SpaceLensDatabase the graph provides.
 */
public final class AppModule_ProvideHistoryDaoFactory implements Factory<HistoryDao> {
  /**
   * Stored unresolved, so no database is requested until get is called.
   */
  private final Provider<SpaceLensDatabase> databaseProvider;

  private AppModule_ProvideHistoryDaoFactory(Provider<SpaceLensDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public HistoryDao get() {
    return provideHistoryDao(databaseProvider.get());
  }

  public static AppModule_ProvideHistoryDaoFactory create(
      Provider<SpaceLensDatabase> databaseProvider) {
    return new AppModule_ProvideHistoryDaoFactory(databaseProvider);
  }

  public static HistoryDao provideHistoryDao(SpaceLensDatabase database) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideHistoryDao(database));
  }
}
