/*
 * Gives SpaceLensApp its root component and field injection. componentManager wraps a supplier
 * that builds DaggerSpaceLensApp_HiltComponents_SingletonC, and generatedComponent reads through
 * that manager. onCreate calls hiltInternalInject before super.onCreate, so SpaceLensApp's
 * injected fields are set before its own start-up code runs. The injected flag keeps a second call
 * from injecting again.
 */
package com.ralmelin.spacelens;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of SpaceLensApp: owns the root component and injects the application's fields at the
 * start of onCreate.
 */
public abstract class Hilt_SpaceLensApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier passes this application into ApplicationContextModule, so the root component's
   * application context is this very instance.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerSpaceLensApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_SpaceLensApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((SpaceLensApp_GeneratedInjector) generatedComponent()).injectSpaceLensApp(UnsafeCasts.<SpaceLensApp>unsafeCast(this));
    }
  }
}
