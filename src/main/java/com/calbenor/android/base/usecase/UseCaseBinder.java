/*
 * Connects a UseCase to a UseCaseView. Construction hands the view this binder and calls
 * onAttached, makes the binder the use case's error handler, then starts observing results through
 * a wrapper that holds the view weakly. detach undoes the last two steps.
 */
package com.calbenor.android.base.usecase;

import android.arch.lifecycle.Observer;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class UseCaseBinder<T, Params> implements ErrorHandler {

  protected UseCase<T, Params> useCase;
  protected Params params;
  private Context context;
  protected UseCaseView<T> view;
  private Observer<T> observer;

  public UseCaseBinder(Context context, UseCase<T, Params> useCase, UseCaseView<T> view,
                       Params params) {
    this.context = context;
    this.params = params;
    this.useCase = useCase;
    this.view = view;
    view.setPresenter(this);
    view.onAttached();
    this.useCase.setErrorHandler(this);
    // The use case holds this observer strongly until detach, but the observer holds the view only
    // weakly; once the view is collected, its results are silently dropped.
    observer = new WeakObserver<>(new WeakReference<>(view));
    observe(this.useCase);
  }

  private void observe(UseCase<T, Params> useCase) {
    useCase.observe(observer);
  }

  private void unobserve(UseCase<T, Params> useCase) {
    useCase.removeObserver(observer);
  }

  public Context getContext() {
    return context;
  }

  /**
   * After this, results and errors no longer reach this binder or the view.
   */
  public void detach() {
    unobserve(useCase);
    useCase.setErrorHandler(null);
  }

  @Override
  public void onError(Throwable error) {

  }

  private static class WeakObserver<T> implements Observer<T> {

    private WeakReference<UseCaseView<T>> viewRef;

    public WeakObserver(WeakReference<UseCaseView<T>> ref) {
      viewRef = ref;
    }

    @Override
    public void onChanged(T t) {
      UseCaseView<T> view = viewRef.get();
      if (view != null) {
        view.onSuccess(t);
      }
    }
  }
}
