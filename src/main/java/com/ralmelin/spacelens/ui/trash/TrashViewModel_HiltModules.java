/*
 * Registers TrashViewModel with Hilt's view-model map in two halves under the same class key.
 * BindsModule maps that key to the injected instance, while KeyModule adds an entry for the same
 * key to the key set.
 */
package com.ralmelin.spacelens.ui.trash;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TrashViewModel_HiltModules {
  private TrashViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TrashViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TrashViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TrashViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value only marks membership in the key set, and the key carries the information.
      return true;
    }
  }
}
