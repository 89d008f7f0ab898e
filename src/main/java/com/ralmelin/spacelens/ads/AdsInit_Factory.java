/*
 * Builds AdsInit objects for Dagger: create wraps a Context provider, and each get call asks that
 * provider for a Context and passes it to newInstance, which calls the AdsInit constructor.
 */
package com.ralmelin.spacelens.ads;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdsInit_Factory implements Factory<AdsInit> {
  private final Provider<Context> contextProvider;

  private AdsInit_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdsInit get() {
    return newInstance(contextProvider.get());
  }

  public static AdsInit_Factory create(Provider<Context> contextProvider) {
    return new AdsInit_Factory(contextProvider);
  }

  public static AdsInit newInstance(Context context) {
    return new AdsInit(context);
  }
}
