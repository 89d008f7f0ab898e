package com.ralmelin.spacelens.ui.tools;

/**
 * Holds the class name used as the lazy map key for {@link ZipViewModel}.
 */
public final class ZipViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the fully qualified name of ZipViewModel for the lazy key to resolve.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.tools.ZipViewModel";

  /**
   * Unused field that keeps ZipViewModel referenced by type.
   */
  static ZipViewModel keepFieldType;
}
