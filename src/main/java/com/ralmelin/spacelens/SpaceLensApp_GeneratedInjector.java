/*
 * Declares the single method through which a SpaceLensApp instance receives its dependencies.
 */
package com.ralmelin.spacelens;

public interface SpaceLensApp_GeneratedInjector {
  void injectSpaceLensApp(SpaceLensApp spaceLensApp);
}
