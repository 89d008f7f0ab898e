/*
 * Adapts KeyModule.provide() to Dagger's Factory<Boolean>: get() boxes the result of the static
 * provide(), which delegates to the module and so returns true. create() always returns one shared
 * instance.
 */
package com.ralmelin.spacelens.ui.fileops;

import dagger.internal.Factory;

public final class OperationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OperationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OperationsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, on the first access to this holder class.
   */
  private static final class InstanceHolder {
    static final OperationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OperationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
