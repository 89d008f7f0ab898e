/*
 * Registers ReviewViewModel in Hilt's ViewModel maps. BindsModule binds it into the ViewModel map
 * under a lazy class key. KeyModule adds the same key with the value true to the key-set map, so
 * Hilt lists ReviewViewModel among the injectable view models.
 */
package com.ralmelin.spacelens.ui.review;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReviewViewModel_HiltModules {
  private ReviewViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(ReviewViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ReviewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(ReviewViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
