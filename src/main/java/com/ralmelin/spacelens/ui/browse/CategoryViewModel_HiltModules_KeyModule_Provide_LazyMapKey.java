/*
 * Stores CategoryViewModel's class name, keying KeyModule's lazy key-set entry as a string.
 */
package com.ralmelin.spacelens.ui.browse;

public final class CategoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.CategoryViewModel";

  static CategoryViewModel keepFieldType;
}
