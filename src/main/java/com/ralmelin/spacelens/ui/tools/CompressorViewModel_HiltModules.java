/*
 * Registers CompressorViewModel in Hilt's ViewModel lookup with two map contributions under one
 * lazy class key. BindsModule exposes the CompressorViewModel binding as a ViewModel under that
 * key, and KeyModule adds the same key to the key set with the value true.
 */
package com.ralmelin.spacelens.ui.tools;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CompressorViewModel_HiltModules {
  private CompressorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CompressorViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CompressorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CompressorViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, so the entry only records that the key is present.
      return true;
    }
  }
}
