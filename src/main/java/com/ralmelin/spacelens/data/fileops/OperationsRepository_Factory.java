/*
 * Creates OperationsRepository objects, which take no dependencies. create always returns the one
 * factory held in a holder class that is initialized on first use, while each get call constructs
 * a new repository.
 */
package com.ralmelin.spacelens.data.fileops;

import dagger.internal.Factory;

public final class OperationsRepository_Factory implements Factory<OperationsRepository> {
  @Override
  public OperationsRepository get() {
    return newInstance();
  }

  public static OperationsRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OperationsRepository newInstance() {
    return new OperationsRepository();
  }

  private static final class InstanceHolder {
    static final OperationsRepository_Factory INSTANCE = new OperationsRepository_Factory();
  }
}
