/*
 * Adds the StorageCheckWorker assisted factory to a string-keyed map of worker factories, using
 * the worker's fully qualified class name as the key.
 */
package com.ralmelin.spacelens.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface StorageCheckWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.ralmelin.spacelens.work.StorageCheckWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(StorageCheckWorker_AssistedFactory factory);
}
