/*
 * Exposes KeyModule.provide as a Factory<Boolean>. create() returns one shared instance that is
 * built when the holder class is first loaded. get() autoboxes provide(), which forwards the
 * constant true from KeyModule.
 */
package com.ralmelin.spacelens.ui.review;

import dagger.internal.Factory;

public final class DuplicatesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DuplicatesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DuplicatesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DuplicatesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DuplicatesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
