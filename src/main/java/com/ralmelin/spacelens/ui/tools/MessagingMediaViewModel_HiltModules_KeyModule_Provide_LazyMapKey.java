package com.ralmelin.spacelens.ui.tools;

/**
 * Holds the class name used as the lazy map key for {@link MessagingMediaViewModel}.
 */
public final class MessagingMediaViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the fully qualified name of MessagingMediaViewModel for the lazy key to resolve.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.tools.MessagingMediaViewModel";

  /**
   * Unused field that keeps MessagingMediaViewModel referenced by type.
   */
  static MessagingMediaViewModel keepFieldType;
}
