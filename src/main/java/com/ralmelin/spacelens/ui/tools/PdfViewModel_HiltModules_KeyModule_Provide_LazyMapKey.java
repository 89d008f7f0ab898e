package com.ralmelin.spacelens.ui.tools;

/**
 * Holds the class name used as the lazy map key for {@link PdfViewModel}.
 */
public final class PdfViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the fully qualified name of PdfViewModel for the lazy key to resolve.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.tools.PdfViewModel";

  /**
   * Unused field that keeps PdfViewModel referenced by type.
   */
  static PdfViewModel keepFieldType;
}
