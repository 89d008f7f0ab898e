package com.ralmelin.spacelens.ui.tools;

/**
 * Holds the class name used as the lazy map key for {@link AppsViewModel}.
 */
public final class AppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the fully qualified name of AppsViewModel for the lazy key to resolve.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.tools.AppsViewModel";

  /**
   * Unused field that keeps AppsViewModel referenced by type.
   */
  static AppsViewModel keepFieldType;
}
