/*
 * Base for screens driven by a UseCaseBinder: the binder sets itself as presenter and calls
 * onAttached when constructed, and its weak observer calls onSuccess with each posted value.
 */
package com.calbenor.android.base.usecase;

import android.app.Activity;
import android.os.Message;

public abstract class UseCaseView<T> {

  protected UseCaseBinder presenter;
  protected Activity activity = null;

  public UseCaseView(Activity activity) {
    this.activity = activity;
  }

  public void setPresenter(UseCaseBinder presenter) {
    this.presenter = presenter;
  }

  public Activity getActivity() {
    return activity;
  }

  public abstract void onMessage(Message message);

  public abstract void onSuccess(T data);

  public abstract void onAttached();
}
