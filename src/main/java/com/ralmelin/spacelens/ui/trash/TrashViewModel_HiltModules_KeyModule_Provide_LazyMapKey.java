/*
 * Makes the same pairing of name string and typed field, here for the key-set map entry.
 */
package com.ralmelin.spacelens.ui.trash;

public final class TrashViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.trash.TrashViewModel";

  static TrashViewModel keepFieldType = null;
}
