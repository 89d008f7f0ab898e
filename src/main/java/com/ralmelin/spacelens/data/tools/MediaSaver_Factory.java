/*
 * Gives the Dagger graph a way to build MediaSaver from a Context: create wraps the Context
 * provider, and every get() fetches a Context and passes it through newInstance to the
 * constructor, with nothing cached.
 */
package com.ralmelin.spacelens.data.tools;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaSaver_Factory implements Factory<MediaSaver> {
  private final Provider<Context> contextProvider;

  private MediaSaver_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaSaver get() {
    return newInstance(contextProvider.get());
  }

  public static MediaSaver_Factory create(Provider<Context> contextProvider) {
    return new MediaSaver_Factory(contextProvider);
  }

  public static MediaSaver newInstance(Context context) {
    return new MediaSaver(context);
  }
}
