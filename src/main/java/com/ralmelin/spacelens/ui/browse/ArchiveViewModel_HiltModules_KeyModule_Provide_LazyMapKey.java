/*
 * Holds the class-name string keying ArchiveViewModel's lazy entry in KeyModule's map.
 */
package com.ralmelin.spacelens.ui.browse;

public final class ArchiveViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.browse.ArchiveViewModel";

  static ArchiveViewModel keepFieldType;
}
