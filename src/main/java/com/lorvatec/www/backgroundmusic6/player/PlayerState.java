package com.lorvatec.www.backgroundmusic6.player;

import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

/**
 * Base for the player states. Each one handles actions on the shared controller and sets the next
 * state; unhandled action numbers are ignored.
 */
public abstract class PlayerState {
    protected PlayerController context;

    public PlayerState(PlayerController context) {
        this.context = context;
    }

    /**
     * 动作编号：1 加载，2 播放，3 开始更新进度，4 暂停，5 停止，6 释放，7 异常，8 跳转进度
     */
    public abstract void handleAction(PlayerAction action);
}
