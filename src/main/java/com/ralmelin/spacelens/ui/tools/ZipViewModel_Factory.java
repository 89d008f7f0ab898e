/*
 * Builds ZipViewModel instances: create wraps a ZipManager provider, and each get call takes a
 * manager from it and passes it to newInstance, which calls the constructor.
 */
package com.ralmelin.spacelens.ui.tools;

import com.ralmelin.spacelens.data.tools.ZipManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ZipViewModel_Factory implements Factory<ZipViewModel> {
  private final Provider<ZipManager> zipManagerProvider;

  private ZipViewModel_Factory(Provider<ZipManager> zipManagerProvider) {
    this.zipManagerProvider = zipManagerProvider;
  }

  @Override
  public ZipViewModel get() {
    // The provider is queried on every get, and nothing is cached here.
    return newInstance(zipManagerProvider.get());
  }

  public static ZipViewModel_Factory create(Provider<ZipManager> zipManagerProvider) {
    return new ZipViewModel_Factory(zipManagerProvider);
  }

  /**
   * Callers that already hold a ZipManager can call this directly.
   */
  public static ZipViewModel newInstance(ZipManager zipManager) {
    return new ZipViewModel(zipManager);
  }
}
