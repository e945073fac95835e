/*
 * Turns a SeekBar upright. It swaps width and height when reporting its size to the superclass and
 * rotates the canvas before the normal horizontal drawing. It maps a vertical drag to progress
 * with the top as max, and turns D-pad up and down into steps of one. The listener is kept here
 * and never passed to the superclass: setProgress calls onProgressRefresh, which places the thumb
 * and reports the change, while touches and keys call the tracking callbacks directly.
 */
package com.lorvatec.www.backgroundmusic6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;

public class VerticalSeekBar extends AppCompatSeekBar {

    private static final String TAG = VerticalSeekBar.class.getSimpleName();
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    private Drawable mThumb;

    /**
     * In case if the parent views don't really let go,
     * attempt to poke them in the side.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void setThumbPos(int w, Drawable thumb, float scale, int gap) {
        // The thumb is placed along the available track length, rounded to the nearest pixel. For
        // example, a scale of 0.5 with 200 px available gives 100.
        int available = w - getPaddingLeft() - getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        int thumbPos = (int) (scale * available + 0.5f);
        int top, bottom;
        // Integer.MIN_VALUE means the thumb keeps its current top and bottom.
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = gap;
            bottom = gap + thumbHeight;
        }
        thumb.setBounds(thumbPos, top, thumbPos + thumbWidth, bottom);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas c) {
        // 旋转画布，将竖立的控件变成水平
        c.rotate(-90);
        // Together these two transforms send the superclass's left-to-right drawing from the
        // bottom to the top of this view, so higher progress appears higher up.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (!isEnabled()) {
            result = super.onKeyDown(keyCode, event);
        } else {
            int progress = getProgress();
            int action = event.getAction();
            LogUtils.printDebugLog(TAG, " action: " + action + " keyCode: " + keyCode + " progress: " + progress + " "+getMax());
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up or down within range is consumed for every action, but progress moves
                    // only on ACTION_DOWN. At the limit the key falls through to the superclass.
                    if (progress < getMax()) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            setProgress(progress + 1);
                            onStopTrackingTouch();
                        }
                        return result;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (progress > 0) {
                        if (action == KeyEvent.ACTION_DOWN) {
                            setProgress(progress - 1);
                            onStopTrackingTouch();
                        }
                        return result;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right report the key as unhandled rather than changing progress.
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return false;
                default:
                    break;
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Called when the progress level has changed, to update the status of anything
     * that might be showing the level, such as the thumb, etc.
     *
     * @param scale  the current progress level.  This will be in the range 0..1
     *               where 0 means empty and 1 means full.
     * @param fromUser whether the change was initiated by the user
     */
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            // Because the canvas is rotated, the view's height is the track length the thumb moves
            // along.
            setThumbPos(getHeight() - thumb.getIntrinsicWidth() + 2 * getThumbOffset(), thumb, scale,
                    Integer.MIN_VALUE);
            invalidate();
        }

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Scale is progress over max. For example, 30 out of 100 gives 0.3.
        onProgressRefresh((float) getProgress() / getMax(), false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping the dimensions makes the superclass size its track along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                onStopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                attemptClaimDrag();
                // The top gives max and the bottom gives 0. For example, with max 100, height 400
                // and y 100, progress is 100 - 25 = 75. Progress follows only moves, not the
                // initial press.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled bar is also made unfocusable, so D-pad focus skips it.
        setFocusable(enabled);
    }

    /**
     * Register a callback to be invoked when the progress level changes.
     *
     * @param l the callback that will run
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(thumb);
    }

}
