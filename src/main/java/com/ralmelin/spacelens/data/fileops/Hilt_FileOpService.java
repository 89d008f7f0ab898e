/*
 * Gives FileOpService its dependency injection. componentManager lazily makes one
 * ServiceComponentManager per service under componentManagerLock. inject casts that manager's
 * component to FileOpService_GeneratedInjector to set FileOpService's fields. Because onCreate
 * calls inject before super.onCreate, a subclass that calls super first can use its fields
 * straight away.
 */
package com.ralmelin.spacelens.data.fileops;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of FileOpService: injects its fields in onCreate, before the service's own onCreate
 * body runs.
 */
public abstract class Hilt_FileOpService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile for the unlocked null check in componentManager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * This is set before the injector call, so a later inject call is a no-op.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((FileOpService_GeneratedInjector) generatedComponent()).injectFileOpService(UnsafeCasts.<FileOpService>unsafeCast(this));
    }
  }
}
