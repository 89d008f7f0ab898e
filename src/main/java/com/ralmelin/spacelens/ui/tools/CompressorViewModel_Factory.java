/*
 * Builds CompressorViewModel instances: create wraps an ImageCompressor provider, and each get
 * call takes a compressor from it and passes it to newInstance, which calls the constructor.
 */
package com.ralmelin.spacelens.ui.tools;

import com.ralmelin.spacelens.data.tools.ImageCompressor;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CompressorViewModel_Factory implements Factory<CompressorViewModel> {
  private final Provider<ImageCompressor> compressorProvider;

  private CompressorViewModel_Factory(Provider<ImageCompressor> compressorProvider) {
    this.compressorProvider = compressorProvider;
  }

  @Override
  public CompressorViewModel get() {
    // The provider is queried on every get, so whether compressors are shared follows from its
    // scoping alone.
    return newInstance(compressorProvider.get());
  }

  public static CompressorViewModel_Factory create(Provider<ImageCompressor> compressorProvider) {
    return new CompressorViewModel_Factory(compressorProvider);
  }

  /**
   * Callers that already hold a compressor can call this directly and skip the provider.
   */
  public static CompressorViewModel newInstance(ImageCompressor compressor) {
    return new CompressorViewModel(compressor);
  }
}
