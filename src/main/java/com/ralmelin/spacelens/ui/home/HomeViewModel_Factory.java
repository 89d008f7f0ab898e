/*
 * Builds HomeViewModel instances for Dagger from five Providers: Context, StorageRepository,
 * DuplicateRepository, SuggestionsEngine and SettingsRepository. The constructor is private, so
 * create() is the only way to obtain a factory, and it just stores the providers. Each get() asks
 * every provider for its current value, in constructor order, and passes the five results to
 * newInstance, which calls the HomeViewModel constructor. newInstance can also be called directly
 * with dependencies the caller already has.
 */
package com.ralmelin.spacelens.ui.home;

import android.content.Context;

import com.ralmelin.spacelens.data.prefs.SettingsRepository;
import com.ralmelin.spacelens.data.repository.DuplicateRepository;
import com.ralmelin.spacelens.data.repository.StorageRepository;
import com.ralmelin.spacelens.domain.usecase.SuggestionsEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Providers are stored rather than resolved here, so no dependency is fetched until get() runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<StorageRepository> repositoryProvider;

  private final Provider<DuplicateRepository> duplicateRepositoryProvider;

  private final Provider<SuggestionsEngine> suggestionsEngineProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<StorageRepository> repositoryProvider,
      Provider<DuplicateRepository> duplicateRepositoryProvider,
      Provider<SuggestionsEngine> suggestionsEngineProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.duplicateRepositoryProvider = duplicateRepositoryProvider;
    this.suggestionsEngineProvider = suggestionsEngineProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public HomeViewModel get() {
    // Every call builds a new HomeViewModel with `new`; whether the dependencies are shared
    // between calls depends only on what each provider returns.
    return newInstance(contextProvider.get(), repositoryProvider.get(), duplicateRepositoryProvider.get(), suggestionsEngineProvider.get(), settingsProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<StorageRepository> repositoryProvider,
      Provider<DuplicateRepository> duplicateRepositoryProvider,
      Provider<SuggestionsEngine> suggestionsEngineProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new HomeViewModel_Factory(contextProvider, repositoryProvider, duplicateRepositoryProvider, suggestionsEngineProvider, settingsProvider);
  }

  public static HomeViewModel newInstance(Context context, StorageRepository repository,
      DuplicateRepository duplicateRepository, SuggestionsEngine suggestionsEngine,
      SettingsRepository settings) {
    return new HomeViewModel(context, repository, duplicateRepository, suggestionsEngine, settings);
  }
}
