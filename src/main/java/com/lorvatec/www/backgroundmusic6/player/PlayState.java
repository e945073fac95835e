package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

/**
 * Transient state: setState dispatches action 3 as soon as this state is set, so it normally lasts
 * only until PlayingState. Action 2 is not handled here.
 */
public class PlayState extends PlayerState {
    public PlayState(PlayerController context) {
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
                    context.setState(new ReadyState(context));
                }
            }
        } else if (action0 == 3) {
            // Progress ticks are scheduled before the switch, and the first one fires a second
            // later, by which point the state is PlayingState.
            context.startProgressUpdates();
            context.setState(new PlayingState(context));
        } else if (action0 == 4) {
            context.pause();
            context.setState(new PauseState(context));
        } else if (action0 == 5) {
            context.stop();
            context.setState(new StopState(context));
        } else if (action0 == 7) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                context.destroy();
                context.setState(new ExceptionState(context, (Exception) bundle.getSerializable("exception_key")));
            }
        } else if (action0 == 6) {
            context.release();
            context.setState(new IdleState(context));
        } else if (action0 == 8) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                // A missing progress_rate_key reads as 0, which seeks to the start.
                float progressRate = bundle.getFloat("progress_rate_key");
                context.seekTo(progressRate);
            }
        }
    }
}
