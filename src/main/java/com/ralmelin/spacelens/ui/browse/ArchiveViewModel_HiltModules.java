/*
 * Declares two Dagger modules that register ArchiveViewModel with Hilt's view-model maps, both
 * keyed by the class through LazyClassKey. BindsModule maps that key to the view model exposed as
 * a ViewModel, and KeyModule puts the same key into the key set with a true value.
 */
package com.ralmelin.spacelens.ui.browse;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArchiveViewModel_HiltModules {
  private ArchiveViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ArchiveViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ArchiveViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ArchiveViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
