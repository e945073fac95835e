/*
 * Handles actions while audio is running. Pause and stop call the MediaPlayer and enter PauseState
 * or StopState, whose setState cancels the progress tick. Release returns to IdleState, loading a
 * new file enters ReadyState, and an exception carrying an extra destroys the MediaPlayer.
 * ACTION_PLAY and ACTION_PLAYING are ignored, so repeated play requests change nothing.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class PlayingState extends PlayerState {
    public PlayingState(PlayerController context) {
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
                    context.setState(new ReadyState(context));
                }
            }
        } else if (actionType == PlayerAction.ACTION_PAUSE) {
            // Pausing the MediaPlayer first means PauseState's onPause sees a stopped clock.
            context.pause();
            context.setState(new PauseState(context));
        } else if (actionType == PlayerAction.ACTION_STOP) {
            context.stop();
            context.setState(new StopState(context));
        } else if (actionType == PlayerAction.ACTION_EXCEPTION) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                context.destroy();
                context.setState(new ExceptionState(context, (Exception) bundle.getSerializable("exception_key")));
            }
        } else if (actionType == PlayerAction.ACTION_RELEASE) {
            context.release();
            context.setState(new IdleState(context));
        } else if (actionType == PlayerAction.ACTION_CHANGE_PROGRESS) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                float progressRate = bundle.getFloat("progress_rate_key");
                // The progress loop keeps running, so the next tick reports the new position.
                context.seekTo(progressRate);
            }
        }
    }
}
