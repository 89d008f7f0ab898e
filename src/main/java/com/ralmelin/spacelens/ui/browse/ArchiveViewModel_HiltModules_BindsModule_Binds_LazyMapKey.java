/*
 * Holds the class name string that keys ArchiveViewModel's lazy BindsModule map entry.
 */
package com.ralmelin.spacelens.ui.browse;

public final class ArchiveViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.ArchiveViewModel";

  static ArchiveViewModel keepFieldType;
}
