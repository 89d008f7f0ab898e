/*
 * Holds CleanViewModel's fully qualified class name as the lazy key string for the KeyModule
 * key-set entry.
 */
package com.ralmelin.spacelens.ui.clean;

public final class CleanViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.clean.CleanViewModel";

  static CleanViewModel keepFieldType;
}
