/*
 * Registers CleanViewModel with Hilt's view-model map through two Dagger modules that use the same
 * lazy class key. BindsModule maps that key to the injected CleanViewModel, typed as ViewModel.
 * KeyModule adds the same key to the HiltViewModelMap key set with the value true.
 */
package com.ralmelin.spacelens.ui.clean;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CleanViewModel_HiltModules {
  private CleanViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CleanViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CleanViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CleanViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
