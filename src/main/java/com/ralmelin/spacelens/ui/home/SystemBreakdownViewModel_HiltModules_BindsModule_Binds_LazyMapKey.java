/*
 * Gives the lazy class key of BindsModule.binds as SystemBreakdownViewModel's fully qualified
 * class name string.
 */
package com.ralmelin.spacelens.ui.home;

public final class SystemBreakdownViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SystemBreakdownViewModel keepFieldType;

  /**
   * Provides the class name String.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.home.SystemBreakdownViewModel";
}
