/*
 * Registers SystemBreakdownViewModel in Hilt's ViewModel maps. BindsModule binds it into the
 * ViewModel map under a lazy class key. KeyModule adds the same key to the key-set map with the
 * value true, so Hilt lists SystemBreakdownViewModel among the injectable view models.
 */
package com.ralmelin.spacelens.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SystemBreakdownViewModel_HiltModules {
  private SystemBreakdownViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(SystemBreakdownViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SystemBreakdownViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(SystemBreakdownViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
