/*
 * Supplies the ZipViewModel key-set flag as a Factory of Boolean: get and the static provide both
 * delegate to KeyModule.provide, which returns true.
 */
package com.ralmelin.spacelens.ui.tools;

import dagger.internal.Factory;

public final class ZipViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ZipViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance, which the holder class builds lazily on first use.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ZipViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ZipViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ZipViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
