/*
 * Starting state of MusicPlayer and the state after a release action; like ExceptionState, it
 * reacts only to a ready-play action with a file path, which loads the file and enters ReadyState.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.os.Bundle;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

/**
 * 空闲状态
 */
public class IdleState extends PlayerState {
    public IdleState(PlayerController context) {
        super(context);
    }

    @Override
    public void handleAction(PlayerAction action) {
        Bundle bundle = action.getExtra();
        if (bundle != null) {
            String uri = bundle.getString("file_uri_key");
            if (uri != null && action.getAction() == PlayerAction.ACTION_READY_PLAY) {
                context.load(uri);
                context.setState(new ReadyState(context));
            }
        }
    }
}
