/*
 * Adapts StorageCheckWorker_Factory to the assisted factory interface. create(Context,
 * WorkerParameters) forwards both run-time arguments to the delegate, which supplies the storage
 * stats dependency itself. The two static methods each wrap one new instance in an InstanceFactory
 * and differ only in which Provider type they return.
 */
package com.ralmelin.spacelens.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class StorageCheckWorker_AssistedFactory_Impl implements StorageCheckWorker_AssistedFactory {
  private final StorageCheckWorker_Factory delegateFactory;

  StorageCheckWorker_AssistedFactory_Impl(StorageCheckWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public StorageCheckWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  public static Provider<StorageCheckWorker_AssistedFactory> create(
      StorageCheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new StorageCheckWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<StorageCheckWorker_AssistedFactory> createFactoryProvider(
      StorageCheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new StorageCheckWorker_AssistedFactory_Impl(delegateFactory));
  }
}
