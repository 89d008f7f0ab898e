/*
 * Gives the lazy class key of BindsModule.binds as DuplicatesViewModel's fully qualified class
 * name string.
 */
package com.ralmelin.spacelens.ui.review;

public final class DuplicatesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DuplicatesViewModel keepFieldType;

  /**
   * Provides the class name String.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.review.DuplicatesViewModel";
}
