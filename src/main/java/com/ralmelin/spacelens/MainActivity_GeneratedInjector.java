/*
 * Declares the single method through which a MainActivity instance receives its dependencies.
 */
package com.ralmelin.spacelens;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
