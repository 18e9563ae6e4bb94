/*
 * Keeps at most one running clip plus a stack of completed clips. startClip opens a clip, and
 * setMusic and setDuration edit it. completeClip pushes it onto the stack, or discardClip drops
 * it. peekLast and popLast return the most recently completed clip first. Any call that needs a
 * running clip only logs a warning when there is none.
 */
package com.garbeto.media.nier.record;

import com.garbeto.media.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ClipManager {
  private Clip currentClip;
  private Stack<Clip> completedClips = new Stack<>();

  public Clip startClip(String storePath) {
    // An existing running clip is replaced and lost without being completed; only a warning is
    // logged.
    if (currentClip != null) {
      Logger.warn("CLIP_MANAGER", "try to create a new clip(%s), however this's a running one !", storePath);
    }
    Logger.debug("CLIP_MANAGER", "create a new running clip(%s)", storePath);
    currentClip = new Clip(storePath);
    return currentClip;
  }

  public void setMusic(String musicPath, long start, long end) {
    if (currentClip == null) {
      Logger.warn("CLIP_MANAGER", "no clip is running, how can we edit it ?");
    } else {
      currentClip.musicPath = musicPath;
      currentClip.musicStart = start;
      currentClip.musicEnd = end;
    }
  }

  public void setDuration(long duration) {
    if (currentClip == null) {
      Logger.warn("CLIP_MANAGER", "no clip is running, how can we edit it ?");
    } else {
      currentClip.duration = duration;
    }
  }

  public void completeClip() {
    if (currentClip == null) {
      Logger.warn("CLIP_MANAGER", "no clip is running, how can we complete it ?");
    } else {
      completedClips.push(currentClip);
      currentClip = null;
    }
  }

  public void discardClip() {
    if (currentClip == null) {
      Logger.warn("CLIP_MANAGER", "no clip is running, how can we give up it ?");
    } else {
      currentClip = null;
    }
  }

  /**
   * peekLast and popLast return null instead of throwing when no clip has been completed.
   */
  public Clip peekLast() {
    return completedClips.isEmpty() ? null : completedClips.peek();
  }

  public Clip popLast() {
    return completedClips.isEmpty() ? null : completedClips.pop();
  }

  public boolean hasCompleted() {
    return !completedClips.empty();
  }

  /**
   * Returns a new list in completion order, oldest first, so changes to it do not touch the stack.
   */
  public List<Clip> getClips() {
    return new ArrayList<>(completedClips);
  }

  /**
   * Only ClipManager can construct a Clip, and it sets the fields directly; other code can only
   * read them.
   */
  public static class Clip implements Serializable {
    private String storePath;
    private long duration;
    private String musicPath;
    private long musicStart;
    private long musicEnd;

    private Clip(String storePath) {
      this.storePath = storePath;
    }

    public String getStorePath() {
      return storePath;
    }

    public long getDuration() {
      return duration;
    }

    public String getMusicPath() {
      return musicPath;
    }

    public long getMusicStart() {
      return musicStart;
    }

    public long getMusicEnd() {
      return musicEnd;
    }
  }
}
