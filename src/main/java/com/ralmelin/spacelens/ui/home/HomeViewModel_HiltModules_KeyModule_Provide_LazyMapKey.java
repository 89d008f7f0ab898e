/*
 * Gives the lazy class key of KeyModule.provide as HomeViewModel's fully qualified class name
 * string.
 */
package com.ralmelin.spacelens.ui.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType;

  /**
   * Provides the class name String.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.home.HomeViewModel";
}
