package com.ralmelin.spacelens.ui.settings;

/**
 * Holds the class name used as the lazy map key for {@link SettingsViewModel}.
 */
public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match the fully qualified name of SettingsViewModel, or the lazy key lookup fails.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.settings.SettingsViewModel";

  /**
   * Unused field whose type keeps SettingsViewModel referenced.
   */
  static SettingsViewModel keepFieldType;
}
