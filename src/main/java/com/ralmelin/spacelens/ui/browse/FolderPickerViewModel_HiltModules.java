/*
 * Puts FolderPickerViewModel into Hilt's view-model maps by class key: BindsModule's abstract
 * binds method exposes the view model as a ViewModel, and KeyModule's provide method records the
 * same key in the key set.
 */
package com.ralmelin.spacelens.ui.browse;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FolderPickerViewModel_HiltModules {
  private FolderPickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FolderPickerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FolderPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FolderPickerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant true; the entry's key, not its value, carries the registration.
      return true;
    }
  }
}
