/*
 * Receives the Result of a UseCase run; execute supplies an instance of it to run.
 */
package com.calbenor.android.base.usecase;

public interface ResultCallback<T> {

  void onResult(Result<T> result);

}
