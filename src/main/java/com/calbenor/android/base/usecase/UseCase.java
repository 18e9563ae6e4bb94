/*
 * Base for asynchronous operations: subclasses implement run and report a Result through the
 * callback. execute unwraps that Result, posting values to a LiveData that observers receive. It
 * passes any failure to the error handler, or drops it when none is set.
 */
package com.calbenor.android.base.usecase;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.os.Message;

public abstract class UseCase<T, Params> {

  private ErrorHandler errorHandler;
  private MutableLiveData<T> liveResult = new MutableLiveData<>();
  private MutableLiveData<Message> messages = new MutableLiveData<>();
  private boolean cancelled = false;

  public final void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  public void execute(Params params) {
    run(params, new ResultCallback<T>() {
      @Override
      public void onResult(Result<T> result) {
        try {
          T value = result.getOrThrow();
          // postValue may be called from any thread; observers get the value on the main thread,
          // and of several quick posts only the latest arrives.
          liveResult.postValue(value);
        } catch (Throwable e) {
          if (errorHandler != null) {
            errorHandler.onError(e);
          }
        }
      }
    });
  }

  /**
   * observeForever ties the observer to no lifecycle, so it keeps receiving values until
   * removeObserver is called.
   */
  public void observe(Observer<T> observer) {
    liveResult.observeForever(observer);
  }

  public void removeObserver(Observer<T> observer) {
    liveResult.removeObserver(observer);
  }

  public T getResult() {
    return liveResult.getValue();
  }

  public void postResult(T value) {
    liveResult.postValue(value);
  }

  protected abstract void run(Params params, ResultCallback<T> callback);

  /**
   * Only records the flag; execute does not check it, so a run implementation has to read
   * isCancelled to stop.
   */
  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
