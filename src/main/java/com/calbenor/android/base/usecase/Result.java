/*
 * Immutable holder of either a value or an error, built only through success or failure.
 * getOrThrow rethrows the error, and it also throws when no value is held, so success(null) and
 * failure(null) both end in a Throwable saying the result is null.
 */
package com.calbenor.android.base.usecase;

public class Result<T> {

  private final Throwable error;
  private final T value;

  public static <T> Result<T> success(T value) {
    return new Result<>(value);
  }

  public static <T> Result<T> failure(Throwable th) {
    return new Result<>(th);
  }

  private Result(T value) {
    this.error = null;
    this.value = value;
  }

  private Result(Throwable error) {
    this.error = error;
    this.value = null;
  }

  public T getOrThrow() throws Throwable {
    if (error != null) {
      throw error;
    } else {
      if (value == null) {
        throw new Throwable("result is null");
      } else {
        return value;
      }
    }
  }
}
