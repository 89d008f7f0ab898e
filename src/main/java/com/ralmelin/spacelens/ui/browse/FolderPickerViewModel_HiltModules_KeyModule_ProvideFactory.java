/*
 * Wraps FolderPickerViewModel_HiltModules.KeyModule.provide as a Boolean factory; create hands out
 * one shared instance from InstanceHolder, and get() returns the boxed result of provide.
 */
package com.ralmelin.spacelens.ui.browse;

import dagger.internal.Factory;

public final class FolderPickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FolderPickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FolderPickerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized by the class loader on first access, which happens when create is first called.
   */
  private static final class InstanceHolder {
    static final FolderPickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FolderPickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
