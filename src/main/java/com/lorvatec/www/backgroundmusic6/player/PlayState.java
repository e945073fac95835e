/*
 * Transient state entered right after playback starts. MusicPlayer.setState dispatches
 * ACTION_PLAYING on entry, so the action normally handled here is PLAYING, which starts progress
 * updates and moves to PlayingState. Pause, stop, release, load and seek behave as in
 * PlayingState. ACTION_PLAY is ignored, so a repeated play does not call start again.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class PlayState extends PlayerState {
    public PlayState(PlayerController context) {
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
        } else if (actionType == PlayerAction.ACTION_PLAYING) {
            // Ticks begin a second later; entering PlayingState also reports progress once at
            // once.
            context.startProgressUpdates();
            context.setState(new PlayingState(context));
        } else if (actionType == PlayerAction.ACTION_PAUSE) {
            context.pause();
            context.setState(new PauseState(context));
        } else if (actionType == PlayerAction.ACTION_STOP) {
            context.stop();
            context.setState(new StopState(context));
        } else if (actionType == PlayerAction.ACTION_EXCEPTION) {
            Bundle bundle = action.getExtra();
            // Only exceptions carrying an extra, as load failures do, destroy the player; the
            // error listener's action without an extra is ignored here.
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
                context.seekTo(progressRate);
            }
        }
    }
}
