/*
 * Pairs the TrashViewModel class name string with a typed static field for the binds map key.
 */
package com.ralmelin.spacelens.ui.trash;

public final class TrashViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.ralmelin.spacelens.ui.trash.TrashViewModel";

  static TrashViewModel keepFieldType = null;
}
