/*
 * Holds OperationsViewModel's fully qualified class name as the lazy key string for the KeyModule
 * key-set entry.
 */
package com.ralmelin.spacelens.ui.fileops;

public final class OperationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.fileops.OperationsViewModel";

  static OperationsViewModel keepFieldType;
}
