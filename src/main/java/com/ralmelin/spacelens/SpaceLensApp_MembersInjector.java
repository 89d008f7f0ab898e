/*
 * Sets SpaceLensApp's worker factory and ads initializer fields. create stores one provider for
 * each field, and injectMembers asks each provider for a value and assigns it through the static
 * setters.
 */
package com.ralmelin.spacelens;

import androidx.hilt.work.HiltWorkerFactory;

import com.ralmelin.spacelens.ads.AdsInit;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SpaceLensApp_MembersInjector implements MembersInjector<SpaceLensApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<AdsInit> adsInitProvider;

  private SpaceLensApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AdsInit> adsInitProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.adsInitProvider = adsInitProvider;
  }

  /**
   * Asks each provider for a value on every call, worker factory first. Whether a repeated call
   * gets the same instances depends on how each provider is scoped.
   */
  @Override
  public void injectMembers(SpaceLensApp instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectAdsInit(instance, adsInitProvider.get());
  }

  public static MembersInjector<SpaceLensApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider, Provider<AdsInit> adsInitProvider) {
    return new SpaceLensApp_MembersInjector(workerFactoryProvider, adsInitProvider);
  }

  /**
   * Static, so a caller that already holds both objects can set the field without a
   * MembersInjector.
   */
  public static void injectWorkerFactory(SpaceLensApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectAdsInit(SpaceLensApp instance, AdsInit adsInit) {
    instance.adsInit = adsInit;
  }
}
