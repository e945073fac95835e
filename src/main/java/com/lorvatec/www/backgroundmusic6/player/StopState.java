/*
 * State after completion, a stop action or a preparation error. Loading enters ReadyState, play
 * calls start and enters PlayState, pause enters PauseState and release enters IdleState. Stop,
 * exception and seek actions are ignored here.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class StopState extends PlayerState {
    public StopState(PlayerController context) {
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
                    // The usual path after completion: the service's playNext sends this action
                    // from inside onCompletion.
                    context.load(uri);
                    context.setState(new ReadyState(context));
                }
            }
        } else if (actionType == PlayerAction.ACTION_PLAY) {
            context.play();
            context.setState(new PlayState(context));
        } else if (actionType == PlayerAction.ACTION_PAUSE) {
            context.pause();
            context.setState(new PauseState(context));
        } else if (actionType == PlayerAction.ACTION_RELEASE) {
            context.release();
            context.setState(new IdleState(context));
        }
    }
}
