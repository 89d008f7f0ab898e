/*
 * Builds PdfViewModel instances: create wraps a PdfCreator provider, and each get call takes a
 * creator from it and passes it to newInstance, which calls the constructor.
 */
package com.ralmelin.spacelens.ui.tools;

import com.ralmelin.spacelens.data.tools.PdfCreator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PdfViewModel_Factory implements Factory<PdfViewModel> {
  private final Provider<PdfCreator> pdfCreatorProvider;

  private PdfViewModel_Factory(Provider<PdfCreator> pdfCreatorProvider) {
    this.pdfCreatorProvider = pdfCreatorProvider;
  }

  @Override
  public PdfViewModel get() {
    // The provider is queried on every get, and nothing is cached here.
    return newInstance(pdfCreatorProvider.get());
  }

  public static PdfViewModel_Factory create(Provider<PdfCreator> pdfCreatorProvider) {
    return new PdfViewModel_Factory(pdfCreatorProvider);
  }

  /**
   * Callers that already hold a PdfCreator can call this directly.
   */
  public static PdfViewModel newInstance(PdfCreator pdfCreator) {
    return new PdfViewModel(pdfCreator);
  }
}
