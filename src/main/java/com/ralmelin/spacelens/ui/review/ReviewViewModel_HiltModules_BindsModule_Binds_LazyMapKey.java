/*
 * Gives the lazy class key of BindsModule.binds as ReviewViewModel's fully qualified class name
 * string.
 */
package com.ralmelin.spacelens.ui.review;

public final class ReviewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ReviewViewModel keepFieldType;

  /**
   * Provides the class name String.
   */
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.review.ReviewViewModel";
}
