/*
 * Builds PdfCreator objects for the Dagger graph from the three providers this factory holds. Each
 * get() reads the Context, MediaSaver and dispatcher providers once and forwards the values to
 * newInstance; create is where the providers are wired in.
 */
package com.ralmelin.spacelens.data.tools;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PdfCreator_Factory implements Factory<PdfCreator> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaSaver> mediaSaverProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private PdfCreator_Factory(Provider<Context> contextProvider,
      Provider<MediaSaver> mediaSaverProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.mediaSaverProvider = mediaSaverProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public PdfCreator get() {
    return newInstance(contextProvider.get(), mediaSaverProvider.get(), dispatcherProvider.get());
  }

  public static PdfCreator_Factory create(Provider<Context> contextProvider,
      Provider<MediaSaver> mediaSaverProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new PdfCreator_Factory(contextProvider, mediaSaverProvider, dispatcherProvider);
  }

  /**
   * Usable without a factory instance: it takes the three dependencies as plain arguments and only
   * calls the constructor.
   */
  public static PdfCreator newInstance(Context context, MediaSaver mediaSaver,
      CoroutineDispatcher dispatcher) {
    return new PdfCreator(context, mediaSaver, dispatcher);
  }
}
