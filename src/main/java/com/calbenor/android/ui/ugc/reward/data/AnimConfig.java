/*
 * Read-only holder of four int fields. Lombok generates getters only, and nothing here sets the
 * fields.
 */
package com.calbenor.android.ui.ugc.reward.data;

import lombok.Getter;

/**
 * A gift pack's config.json: view size in dp, frame count and frame duration in ms.
 */
@Getter
public class AnimConfig {
    private int w;
    private int h;
    private int count;
    private int frameDur;
}
