/*
 * Supplies SuggestionsEngine, which takes no dependencies: create always returns one shared
 * factory, while every get() builds a new engine.
 */
package com.ralmelin.spacelens.domain.usecase;

import dagger.internal.Factory;

public final class SuggestionsEngine_Factory implements Factory<SuggestionsEngine> {
  @Override
  public SuggestionsEngine get() {
    return newInstance();
  }

  public static SuggestionsEngine_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SuggestionsEngine newInstance() {
    return new SuggestionsEngine();
  }

  /**
   * The JVM initializes INSTANCE lazily and thread-safely on the first call to create.
   */
  private static final class InstanceHolder {
    static final SuggestionsEngine_Factory INSTANCE = new SuggestionsEngine_Factory();
  }
}
