package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

/**
 * Loaded track waiting for MediaPlayer to finish preparing; the prepared listener sends action 2.
 */
public class ReadyState extends PlayerState {
    public ReadyState(PlayerController context) {
        super(context);
    }

    @Override
    public void handleAction(PlayerAction action) {
        int action0 = action.getAction();
        if (action0 == 1) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                String uri = bundle.getString("file_uri_key");
                if (uri != null) {
                    context.load(uri);
                    // Keeps this instance but still calls setState, so onReady resets progress
                    // again.
                    context.setState(this);
                }
            }
        } else if (action0 == 2) {
            context.play();
            context.setState(new PlayState(context));
        } else if (action0 == 4) {
            context.pause();
            context.setState(new PauseState(context));
        } else if (action0 == 5 || action0 == 7) {
            context.stop();
            context.setState(new StopState(context));
        } else if (action0 == 6) {
            context.release();
            context.setState(new IdleState(context));
        }
    }
}
