/*
 * Stores CategoryViewModel's class name, keying BindsModule's lazy map entry as a string.
 */
package com.ralmelin.spacelens.ui.browse;

public final class CategoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.CategoryViewModel";

  static CategoryViewModel keepFieldType;
}
