/*
 * Gives the lazy class key of KeyModule.provide as SystemBreakdownViewModel's fully qualified
 * class name string.
 */
package com.ralmelin.spacelens.ui.home;

public final class SystemBreakdownViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SystemBreakdownViewModel keepFieldType;

  /**
   * Provides the class name String.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.home.SystemBreakdownViewModel";
}
