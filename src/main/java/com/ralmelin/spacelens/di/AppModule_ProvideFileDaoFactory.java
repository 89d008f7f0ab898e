/*
 * Exposes the FileDao binding: get() takes the database from its provider and passes it to the
 * AppModule singleton's provideFileDao, so how the DAO is obtained is decided in AppModule.
 */
package com.ralmelin.spacelens.di;

import com.ralmelin.spacelens.data.local.FileDao;
import com.ralmelin.spacelens.data.local.SpaceLensDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFileDaoFactory implements Factory<FileDao> {
  private final Provider<SpaceLensDatabase> databaseProvider;

  private AppModule_ProvideFileDaoFactory(Provider<SpaceLensDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FileDao get() {
    return provideFileDao(databaseProvider.get());
  }

  public static AppModule_ProvideFileDaoFactory create(
      Provider<SpaceLensDatabase> databaseProvider) {
    return new AppModule_ProvideFileDaoFactory(databaseProvider);
  }

  public static FileDao provideFileDao(SpaceLensDatabase database) {
    // checkNotNullFromProvides throws if AppModule returns null, so a null DAO fails here instead
    // of reaching a caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFileDao(database));
  }
}
