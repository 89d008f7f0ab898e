/*
 * Builds SettingsViewModel instances: create stores the two providers, and each get call pulls a
 * SettingsRepository and a FileDao from them and passes both to newInstance, which calls the
 * constructor. Callers holding ready dependencies can call newInstance directly and skip the
 * providers.
 */
package com.ralmelin.spacelens.ui.settings;

import com.ralmelin.spacelens.data.local.FileDao;
import com.ralmelin.spacelens.data.prefs.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<FileDao> fileDaoProvider;

  private SettingsViewModel_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<FileDao> fileDaoProvider) {
    this.settingsProvider = settingsProvider;
    this.fileDaoProvider = fileDaoProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Both providers are asked again on every get, so whether two ViewModels share the repository
    // or DAO depends only on how those providers are scoped.
    return newInstance(settingsProvider.get(), fileDaoProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<FileDao> fileDaoProvider) {
    return new SettingsViewModel_Factory(settingsProvider, fileDaoProvider);
  }

  public static SettingsViewModel newInstance(SettingsRepository settings, FileDao fileDao) {
    return new SettingsViewModel(settings, fileDao);
  }
}
