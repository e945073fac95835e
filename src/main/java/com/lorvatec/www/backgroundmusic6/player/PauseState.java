/*
 * Handles actions while playback is paused. Play resumes and enters PlayState, which moves
 * straight on to PlayingState and restarts progress ticks; stop, release and loading a new file
 * move to StopState, IdleState and ReadyState. An exception action carrying an extra destroys the
 * MediaPlayer and enters ExceptionState. A seek applies without a state change; ACTION_PAUSE and
 * ACTION_PLAYING are ignored.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class PauseState extends PlayerState {
    public PauseState(PlayerController context) {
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
        } else if (actionType == PlayerAction.ACTION_PLAY) {
            context.play();
            context.setState(new PlayState(context));
        } else if (actionType == PlayerAction.ACTION_STOP) {
            context.stop();
            context.setState(new StopState(context));
        } else if (actionType == PlayerAction.ACTION_EXCEPTION) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                // An exception action without an extra, as the error listener sends, is ignored
                // here.
                context.destroy();
                context.setState(new ExceptionState(context, (Exception) bundle.getSerializable("exception_key")));
            }
        } else if (actionType == PlayerAction.ACTION_RELEASE) {
            context.release();
            context.setState(new IdleState(context));
        } else if (actionType == PlayerAction.ACTION_CHANGE_PROGRESS) {
            Bundle bundle = action.getExtra();
            if (bundle != null) {
                // Bundle.getFloat returns 0 when the key is missing, which seeks to the start.
                float progressRate = bundle.getFloat("progress_rate_key");
                context.seekTo(progressRate);
            }
        }
    }
}
