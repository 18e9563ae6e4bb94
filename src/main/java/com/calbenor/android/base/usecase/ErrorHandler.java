/*
 * Callback for failures; UseCase sends unwrapped errors here, and UseCaseBinder implements it.
 */
package com.calbenor.android.base.usecase;

public interface ErrorHandler {

  void onError(Throwable error);

}
