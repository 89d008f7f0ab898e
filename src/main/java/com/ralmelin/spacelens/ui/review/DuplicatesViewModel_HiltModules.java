/*
 * Registers DuplicatesViewModel in Hilt's ViewModel maps. BindsModule binds it into the ViewModel
 * map under a lazy class key. KeyModule adds the same key with the value true to the key-set map,
 * so Hilt lists DuplicatesViewModel among the injectable view models.
 */
package com.ralmelin.spacelens.ui.review;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DuplicatesViewModel_HiltModules {
  private DuplicatesViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(DuplicatesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DuplicatesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(DuplicatesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
