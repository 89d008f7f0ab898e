/*
 * Factory for KeyModule's boolean map entry: create always returns the one shared instance from
 * InstanceHolder, and get() boxes the true that KeyModule.provide returns.
 */
package com.ralmelin.spacelens.ui.browse;

import dagger.internal.Factory;

public final class ArchiveViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArchiveViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArchiveViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ArchiveViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArchiveViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
