/*
 * Holds FolderPickerViewModel's class name string for the lazy key of BindsModule's map entry.
 */
package com.ralmelin.spacelens.ui.browse;

public final class FolderPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.FolderPickerViewModel";

  static FolderPickerViewModel keepFieldType;
}
