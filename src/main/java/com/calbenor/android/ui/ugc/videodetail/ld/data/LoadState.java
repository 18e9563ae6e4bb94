/*
 * Tracks, for each request type, the last load status and a count. One item is created for every
 * Type when a LoadState is built, so updateState can look up any type without a null check. The
 * count holds whatever the caller passes; VideoPageModel passes a response status when a detail
 * response is empty and 0 otherwise.
 */
package com.calbenor.android.ui.ugc.videodetail.ld.data;

import java.util.HashMap;

public class LoadState {

  public enum State {
    NONE,
    LOADING,
    SUC,
    FAIL
  }

  public enum Type {
    VIDEO,
    FAV,
    GIFT,
    LIKE_LIST,
  }

  public class LoadStateItem {
    private LoadState.State state = State.NONE;
    private int count = 0;

    LoadStateItem() {
    }

    public void setCount(int count) {
      this.count = count;
    }

    public void setState(State state) {
      this.state = state;
    }

    public State getState() {
      return this.state;
    }

    public int getCount() {
      return this.count;
    }
  }

  private HashMap<Type, LoadStateItem> states = new HashMap<>();

  {
    for (Type type : Type.values()) {
      states.put(type, new LoadStateItem());
    }
  }

  public HashMap<Type, LoadStateItem> getStates() {
    return states;
  }

  /**
   * Both fields are overwritten on every call, so a later success with count 0 clears an earlier
   * failure count.
   */
  public void updateState(Type type, State state, int errCount) {
    this.states.get(type).setState(state);
    this.states.get(type).setCount(errCount);
  }
}
