/*
 * Holds FolderViewModel's fully qualified class name as the lazy key string for the KeyModule
 * key-set entry.
 */
package com.ralmelin.spacelens.ui.browse;

public final class FolderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.FolderViewModel";

  static FolderViewModel keepFieldType;
}
