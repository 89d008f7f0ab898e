/*
 * Supplies the AppsViewModel key-set flag as a Factory of Boolean: get and the static provide both
 * delegate to KeyModule.provide, which returns true.
 */
package com.ralmelin.spacelens.ui.tools;

import dagger.internal.Factory;

public final class AppsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the single shared instance, which the holder class builds lazily on first
    // use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AppsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
