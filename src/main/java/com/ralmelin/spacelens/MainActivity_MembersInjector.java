/*
 * Fills a MainActivity's settings and operations repository fields from two Dagger providers.
 * injectMembers pulls one value from each provider and passes it to a static setter, and those
 * setters can also be called on their own.
 */
package com.ralmelin.spacelens;

import com.ralmelin.spacelens.data.fileops.OperationsRepository;
import com.ralmelin.spacelens.data.prefs.SettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<OperationsRepository> operationsRepositoryProvider;

  /**
   * Private, so instances are made only through create.
   */
  private MainActivity_MembersInjector(Provider<SettingsRepository> settingsProvider,
      Provider<OperationsRepository> operationsRepositoryProvider) {
    this.settingsProvider = settingsProvider;
    this.operationsRepositoryProvider = operationsRepositoryProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Settings is assigned before the operations repository, and each get() resolves its provider
    // only when injection runs.
    injectSettings(instance, settingsProvider.get());
    injectOperationsRepository(instance, operationsRepositoryProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<SettingsRepository> settingsProvider,
      Provider<OperationsRepository> operationsRepositoryProvider) {
    return new MainActivity_MembersInjector(settingsProvider, operationsRepositoryProvider);
  }

  /**
   * Writes the field directly, so MainActivity must leave the field non-private and reachable from
   * this package.
   */
  public static void injectSettings(MainActivity instance, SettingsRepository settings) {
    instance.settings = settings;
  }

  public static void injectOperationsRepository(MainActivity instance,
      OperationsRepository operationsRepository) {
    instance.operationsRepository = operationsRepository;
  }
}
