/*
 * Describes one player event as an int action code plus an optional Bundle of extras, so a
 * receiver can switch on getAction() and look up values in getExtra().
 */
package com.lorvatec.www.backgroundmusic6.bean;

import android.os.Bundle;

/**
 * 播放器行为，也即播放器当前发生的行为.
 */
public class PlayerAction {
    /**
     * These String keys are declared for Bundle entries; the class itself never fills or reads the
     * Bundle.
     */
    public static final String EXCEPTION_KEY = "exception_key";

    public static final String FILE_URI_KEY = "file_uri_key";

    public static final String PROGRESS_RATE_KEY = "progress_rate_key";

    /**
     * 准备播放.
     */
    public static final int ACTION_READY_PLAY = 1;

    /**
     * 开始播放.
     */
    public static final int ACTION_PLAY = 2;

    /**
     * 播放中.例如可以刷新进度.
     */
    public static final int ACTION_PLAYING = 3;

    /**
     * 暂停.
     */
    public static final int ACTION_PAUSE = 4;

    /**
     * 停止.
     */
    public static final int ACTION_STOP = 5;

    /**
     * 资源释放.
     */
    public static final int ACTION_RELEASE = 6;

    /**
     * 播放异常.
     */
    public static final int ACTION_EXCEPTION = 7;

    /**
     * 改变播放器内部播放进度.
     */
    public static final int ACTION_CHANGE_PROGRESS = 8;


    private int action;
    private Bundle extra;

    /**
     * Neither argument is validated, so an int outside the declared codes 1 to 8, or a null
     * Bundle, is stored as given.
     */
    public PlayerAction(int action, Bundle extra) {
        this.action = action;
        this.extra = extra;
    }

    public int getAction() {
        return action;
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }
}
