/*
 * State while a loaded file is preparing. The prepared callback's ACTION_PLAY starts playback and
 * enters PlayState. Pause, stop and release lead to PauseState, StopState and IdleState, and
 * loading another file stays in this state. An exception action here counts as a stop, so entering
 * StopState calls onCompletion and the service moves to its next song.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class ReadyState extends PlayerState {
    public ReadyState(PlayerController context) {
        super(context);
    }

    @Override
    public void handleAction(PlayerAction action) {
        int actionType = action.getAction();
        if (actionType == PlayerAction.ACTION_READY_PLAY) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                String uri = bundle.getString("file_uri_key");
                if (uri != null) {
                    context.load(uri);
                    // The same state object is set again so onReady fires once more and the
                    // profile's progress and duration reset.
                    context.setState(this);
                }
            }
        } else if (actionType == PlayerAction.ACTION_PLAY) {
            context.play();
            context.setState(new PlayState(context));
        } else if (actionType == PlayerAction.ACTION_PAUSE) {
            context.pause();
            context.setState(new PauseState(context));
        } else if (actionType == PlayerAction.ACTION_STOP || actionType == PlayerAction.ACTION_EXCEPTION) {
            context.stop();
            context.setState(new StopState(context));
        } else if (actionType == PlayerAction.ACTION_RELEASE) {
            context.release();
            context.setState(new IdleState(context));
        }
    }
}
