/*
 * Registers MessagingMediaViewModel in Hilt's ViewModel lookup with two map contributions under
 * one lazy class key. BindsModule exposes the MessagingMediaViewModel binding as a ViewModel under
 * that key, and KeyModule adds the same key to the key set with the value true.
 */
package com.ralmelin.spacelens.ui.tools;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagingMediaViewModel_HiltModules {
  private MessagingMediaViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessagingMediaViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MessagingMediaViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessagingMediaViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true, so the entry only records the key's presence.
      return true;
    }
  }
}
