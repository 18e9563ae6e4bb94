/*
 * A sound contract keyed by url, with per-url calls plus no-argument pause and resume.
 */
package com.uc.falcon.base;

public interface ISoundPlayer {
    void replay();

    void preload(String url);

    void play(String url, int loop);

    void pause(String url);

    void resume(String url);

    void stop(String url);

    void unload(String url);

    void pause();

    void resume();

    void clean();
}
