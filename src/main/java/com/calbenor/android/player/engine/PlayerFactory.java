/*
 * Maps an integer player type to a newly built VideoPlayer engine.
 */
package com.calbenor.android.player.engine;

import android.content.Context;

import com.calbenor.android.player.exo.ExoPlayerImpl;

public class PlayerFactory {

    /**
     * 0：系统播放器，1：Apollo 播放器，3：ExoPlayer，其它返回 null
     */
    public static VideoPlayer createPlayer(Context context, int playerType) {
        VideoPlayer player = null;
        // 0 gives SystemPlayer, 1 ApolloPlayer and 3 ExoPlayerImpl; any other value, 2 included,
        // matches no case and returns null, so callers must check the result.
        switch (playerType) {
            case 0:
                player = createSystemPlayer(context);
                break;
            case 1:
                player = createApolloPlayer(context);
                break;
            case 3:
                player = createExoPlayer(context);
                break;
        }
        return player;
    }

    private static VideoPlayer createSystemPlayer(Context context) {
        return new SystemPlayer(context);
    }

    private static VideoPlayer createApolloPlayer(Context context) {
        // Only this engine gets the application context, so it holds no shorter-lived context such
        // as an Activity.
        return new ApolloPlayer(context.getApplicationContext());
    }

    private static VideoPlayer createExoPlayer(Context context) {
        return new ExoPlayerImpl(context);
    }

}
