/*
 * Builds DuplicateRepository objects around a DuplicateDetector supplied by a Dagger provider. The
 * factory keeps only that provider; each get call fetches a detector and passes it to newInstance,
 * which constructs the repository.
 */
package com.ralmelin.spacelens.data.repository;

import com.ralmelin.spacelens.domain.usecase.DuplicateDetector;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DuplicateRepository_Factory implements Factory<DuplicateRepository> {
  private final Provider<DuplicateDetector> detectorProvider;

  private DuplicateRepository_Factory(Provider<DuplicateDetector> detectorProvider) {
    this.detectorProvider = detectorProvider;
  }

  @Override
  public DuplicateRepository get() {
    return newInstance(detectorProvider.get());
  }

  public static DuplicateRepository_Factory create(Provider<DuplicateDetector> detectorProvider) {
    return new DuplicateRepository_Factory(detectorProvider);
  }

  /**
   * Usable without a provider when a detector is already at hand.
   */
  public static DuplicateRepository newInstance(DuplicateDetector detector) {
    return new DuplicateRepository(detector);
  }
}
