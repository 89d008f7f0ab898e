/*
 * Gives the lazy class key of BindsModule.binds as HomeViewModel's fully qualified class name
 * string.
 */
package com.ralmelin.spacelens.ui.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType;

  /**
   * Provides the class name String.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.home.HomeViewModel";
}
