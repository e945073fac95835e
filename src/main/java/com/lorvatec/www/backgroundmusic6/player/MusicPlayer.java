/*
 * Wraps one Android MediaPlayer in a state machine. Callers pass PlayerAction objects to dispatch,
 * and the current PlayerState decides which PlayerController method runs and which state comes
 * next. setState reports each new state to the PlayerListener. Preparation is asynchronous: load
 * resets the MediaPlayer and calls prepareAsync, the prepared callback dispatches ACTION_PLAY, and
 * entering PlayState dispatches ACTION_PLAYING, which starts a one-second progress loop on the
 * main looper. setState can call dispatch again, so one action may run several transitions before
 * returning.
 */
package com.lorvatec.www.backgroundmusic6.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.ToastUtils;
import com.lorvatec.www.backgroundmusic6.bean.PlayerAction;

public class MusicPlayer implements PlayerController {
    /**
     * Created by load and set to null by release and destroy; a load after an exception therefore
     * builds a fresh MediaPlayer with its listeners.
     */
    private MediaPlayer mediaPlayer;
    private PlayerState state;
    private PlayerListener listener;

    // 是否首次正常播放过
    private boolean isPlayed;

    // 进度更新处理
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isPlaying()) {
                if (msg.what == 1) {
                    if (listener != null) {
                        listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }

                    // 每秒钟更新一次进度条
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            return false;
        }
    });

    public MusicPlayer(PlayerListener listener) {
        // The state is set before the listener is stored, so this first IdleState triggers no
        // onStop.
        setState(new IdleState(this));
        this.listener = listener;
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 资源准备完毕
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // ReadyState handles this by starting playback and entering PlayState.
                dispatch(new PlayerAction(PlayerAction.ACTION_PLAY, null));
            }
        });

        // seek完毕
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });

        // 播放结束
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isPlayed) {
                    // Entering StopState calls onCompletion, whose listener may load the next song
                    // inside this dispatch; the flag is cleared after that chain, while the new
                    // file is still preparing.
                    dispatch(new PlayerAction(PlayerAction.ACTION_STOP, null));
                    isPlayed = false;
                    LogUtils.printDebugLog("播放结束了");
                }
            }
        });

        // 播放错误
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.printDebugLog(" isPlayed: " + isPlayed + " what: " + what + " extra: " + extra);
                // MEDIA_ERROR_UNKNOWN (1) and MEDIA_ERROR_SERVER_DIED (100) are reported, also
                // while a file is still preparing. The action carries no extra, so only
                // ReadyState acts on it, as a stop.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    ToastUtils.showToast(R.string.play_error_tip);
                    dispatch(new PlayerAction(PlayerAction.ACTION_EXCEPTION, null));
                }
                return false;
            }
        });
    }

    public PlayerState getState() {
        return state;
    }

    @Override
    public void seekTo(float progressRate) {
        if (mediaPlayer != null) {
            // progressRate is a fraction of the duration: 0.25 of 200000 ms seeks to 50000 ms.
            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * progressRate));
        }
    }

    public void dispatch(PlayerAction action) {
        // A null action or null state is dropped; the state may call setState and dispatch again
        // before this returns.
        if (action != null && state != null) {
            state.handleAction(action);
        }
    }

    @Override
    public void setState(PlayerState state) {
        this.state = state;
        LogUtils.printDebugLog("设置播放器状态：" + state);

        if (listener != null) {
            if (state instanceof ReadyState) {
                listener.onReady();
            } else if (state instanceof PlayState) {
                // PlayState is only passed through: after onPrepared it dispatches ACTION_PLAYING,
                // which starts progress updates and enters PlayingState within this call.
                listener.onPrepared(mediaPlayer.getDuration());
                dispatch(new PlayerAction(PlayerAction.ACTION_PLAYING, null));
            } else if (state instanceof PlayingState) {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            } else if (state instanceof PauseState) {
                listener.onPause();
                // Each state that is not playing cancels the pending progress tick.
                handler.removeMessages(1);
            } else if (state instanceof StopState) {
                listener.onCompletion();
                handler.removeMessages(1);
            } else if (state instanceof ExceptionState) {
                listener.onError(((ExceptionState) state).getError());
                handler.removeMessages(1);
            } else if (state instanceof IdleState) {
                listener.onStop();
                handler.removeMessages(1);
            }
        }
    }

    @Override
    public void load(String filepath) {
        if (mediaPlayer == null) {
            initPlayer();
        }

        // Stopping and resetting return the MediaPlayer to its idle state whatever it was doing,
        // so setDataSource is allowed.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        mediaPlayer.reset();
        // A new file is not played yet: its error is not followed by a completion as well.
        isPlayed = false;
        try {
            LogUtils.printDebugLog("加载音频文件: " + filepath);
            mediaPlayer.setDataSource(filepath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.printDebugLog("加载异常：" + e.getMessage());

            Bundle bundle = new Bundle();
            bundle.putSerializable("exception_key", e);
            // Every state calls load before its own setState, so the caller's old state handles
            // this action; the caller's following setState(ReadyState) then replaces whatever
            // state that produced.
            dispatch(new PlayerAction(PlayerAction.ACTION_EXCEPTION, bundle));
        }
    }

    public boolean isPlaying() {
        // Follows the state machine, not MediaPlayer: only PlayingState counts, so PlayState and a
        // file still preparing report false.
        return mediaPlayer != null && state != null && state instanceof PlayingState;
    }

    @Override
    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            LogUtils.printDebugLog("播放了");
            mediaPlayer.start();
            // Arms completion reporting.
            isPlayed = true;
        }
    }

    @Override
    public void startProgressUpdates() {
        // Clearing every pending message first keeps a single progress loop when playback
        // restarts.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void destroy() {
        // Same steps as release; PlayState, PlayingState and PauseState call this before entering
        // ExceptionState.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 播放监听
     */
    public interface PlayerListener {
        /**
         * Called on entering ReadyState, right after a load has started.
         */
        void onReady();

        /**
         * Called on entering PlayState with the prepared duration.
         */
        void onPrepared(int duration);

        void onProgress(int progress, int duration);

        void onError(Exception cause);

        void onPause();

        /**
         * Called on entering StopState, whether from completion, a stop action or a preparation
         * error.
         */
        void onCompletion();

        void onStop();
    }
}
