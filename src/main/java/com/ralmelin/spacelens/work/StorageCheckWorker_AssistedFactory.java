/*
 * Declares the assisted factory type that creates StorageCheckWorker instances from a Context and
 * WorkerParameters.
 */
package com.ralmelin.spacelens.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface StorageCheckWorker_AssistedFactory extends WorkerAssistedFactory<StorageCheckWorker> {
}
