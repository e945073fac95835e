/*
 * Holds the player after a failed load or playback, keeping the exception that
 * MusicPlayer.setState passes to onError. Only a ready-play action with a file path gets out: it
 * loads the file and moves to ReadyState.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class ExceptionState extends PlayerState {
    private Exception error;

    public ExceptionState(PlayerController context, Exception error) {
        super(context);
        this.error = error;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public void handleAction(PlayerAction action) {
        Bundle bundle = action.getExtra();
        // Any other action, or one without an extra or path, leaves the player here.
        if (bundle != null) {
            String uri = bundle.getString("file_uri_key");
            if (uri != null && action.getAction() == PlayerAction.ACTION_READY_PLAY) {
                context.load(uri);
                context.setState(new ReadyState(context));
            }
        }
    }
}
