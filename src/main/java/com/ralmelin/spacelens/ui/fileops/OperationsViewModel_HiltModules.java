/*
 * Registers OperationsViewModel with Hilt's view-model map through two Dagger modules that share
 * one lazy class key. BindsModule maps that key to the injected OperationsViewModel, typed as
 * ViewModel. KeyModule adds the same key to the HiltViewModelMap key set with the value true.
 */
package com.ralmelin.spacelens.ui.fileops;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OperationsViewModel_HiltModules {
  private OperationsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OperationsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(OperationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OperationsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
