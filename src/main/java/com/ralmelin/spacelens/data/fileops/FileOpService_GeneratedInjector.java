/*
 * Declares the hook through which Dagger fills FileOpService's injected fields.
 */
package com.ralmelin.spacelens.data.fileops;

public interface FileOpService_GeneratedInjector {
  void injectFileOpService(FileOpService fileOpService);
}
