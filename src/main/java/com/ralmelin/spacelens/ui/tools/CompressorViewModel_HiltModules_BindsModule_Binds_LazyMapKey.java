package com.ralmelin.spacelens.ui.tools;

/**
 * Holds the class name used as the lazy map key for {@link CompressorViewModel}.
 */
public final class CompressorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the fully qualified name of CompressorViewModel for the lazy key to resolve.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.tools.CompressorViewModel";

  /**
   * Unused field that keeps CompressorViewModel referenced by type.
   */
  static CompressorViewModel keepFieldType;
}
