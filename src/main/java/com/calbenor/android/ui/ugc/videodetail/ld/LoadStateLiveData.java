/*
 * Publishes a single LoadState whose entry for one request type is changed in place, so each
 * updateState call re-emits the same object holding the latest status of every type.
 */
package com.calbenor.android.ui.ugc.videodetail.ld;

import android.arch.lifecycle.LiveData;

import com.calbenor.android.ui.ugc.videodetail.ld.data.LoadState;

public class LoadStateLiveData extends LiveData<LoadState> {

  private LoadState state = new LoadState();

  /**
   * Package-private, so only classes in this package, such as VideoPageModel, create it.
   */
  LoadStateLiveData() {
  }

  public void updateState(LoadState.Type type, LoadState.State state, int count) {
    if (this.state != null) {
      this.state.updateState(type, state, count);
      setValue(this.state);
    }
  }
}
