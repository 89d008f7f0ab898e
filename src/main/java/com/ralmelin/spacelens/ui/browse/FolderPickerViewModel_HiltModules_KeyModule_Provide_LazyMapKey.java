/*
 * Holds FolderPickerViewModel's class name string for the lazy key of KeyModule's key-set entry.
 */
package com.ralmelin.spacelens.ui.browse;

public final class FolderPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.FolderPickerViewModel";

  static FolderPickerViewModel keepFieldType;
}
