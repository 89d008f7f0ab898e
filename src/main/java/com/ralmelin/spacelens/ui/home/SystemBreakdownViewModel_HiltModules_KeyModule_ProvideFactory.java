/*
 * Exposes KeyModule.provide as a Factory<Boolean>. create() returns one shared instance that is
 * built when the holder class is first loaded. get() returns provide() autoboxed, and provide()
 * just forwards the constant true from KeyModule.
 */
package com.ralmelin.spacelens.ui.home;

import dagger.internal.Factory;

public final class SystemBreakdownViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SystemBreakdownViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SystemBreakdownViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SystemBreakdownViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SystemBreakdownViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
