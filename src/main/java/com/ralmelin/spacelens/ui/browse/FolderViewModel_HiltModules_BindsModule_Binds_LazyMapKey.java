/*
 * Holds FolderViewModel's fully qualified class name as the lazy key string for the BindsModule
 * map entry.
 */
package com.ralmelin.spacelens.ui.browse;

public final class FolderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.FolderViewModel";

  static FolderViewModel keepFieldType;
}
