/*
 * Holds CleanViewModel's fully qualified class name as the lazy key string for the BindsModule map
 * entry.
 */
package com.ralmelin.spacelens.ui.clean;

public final class CleanViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.clean.CleanViewModel";

  static CleanViewModel keepFieldType;
}
