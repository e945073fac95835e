/*
 * Moves and resizes one view over 150 ms so it ends up over another view's place in the window.
 * One lazily created instance keeps the current animator set, so a new transition cancels one that
 * is still running. x and y are animated directly, while width and height update listeners write
 * the layout params each frame. The set's listener makes fromView visible at start, end and
 * cancel.
 */
package com.lorvatec.www.backgroundmusic6.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;

public class ViewTransitionHelper {

    private static final String TAG = ViewTransitionHelper.class.getSimpleName();
    private static ViewTransitionHelper instance;
    private AnimatorSet animatorSet;

    private ViewTransitionHelper() {

    }

    public static ViewTransitionHelper getInstance() {
        if (instance == null) {
            instance = new ViewTransitionHelper();
        }
        return instance;
    }

    public void transitionToView(final View fromView, final View toView, int dxWidth, int dyHeight) {
        if (animatorSet != null && animatorSet.isRunning()) {
            // Cancelling the old set runs its cancel callback, which makes the old view visible.
            animatorSet.cancel();
        }

        Rect fromRect = new Rect();
        // fromRect is only logged.
        fromView.getGlobalVisibleRect(fromRect);
        LogUtils.printDebugLog(TAG, "fromRect: " + fromRect);
        final int fromWidth = fromView.getWidth();
        final int fromHeight = fromView.getHeight();
        // x and y are relative to fromView's parent: the start is fromView's own x and y, and the
        // end is toView's unclipped place in the window (offset) less the parent's.
        final float fromX = fromView.getX();
        final float fromY = fromView.getY();
        LogUtils.printDebugLog(TAG," fromX: " + fromX + " fromY: " + fromY + " ");

        Rect toRect = new Rect();
        Point offset = new Point();
        toView.getGlobalVisibleRect(toRect, offset);
        LogUtils.printDebugLog(TAG, " toView: " + toRect + " offset: " + offset);
        int[] parentLocation = new int[2];
        ((View) fromView.getParent()).getLocationInWindow(parentLocation);

        final int toWidth = toView.getWidth() + dxWidth;
        final int toHeight = toView.getHeight() + dyHeight;
        // The extra width and height are split evenly around the target, with integer halves. For
        // example, toView 200 wide at offset x 300, a parent at 50 and dxWidth 40 give toWidth 240
        // and toX 300 - 50 - 20 = 230.
        final float toX = offset.x - parentLocation[0] - dxWidth / 2;
        final float toY = offset.y - parentLocation[1] - dyHeight / 2;
        LogUtils.printDebugLog(TAG, " toX: " + toX + " toY: " + toY + " toWidth: " + toWidth + " toHeight: " + toHeight);
        LogUtils.printDebugLog(TAG,"\n");

        animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.printDebugLog(TAG, " isShown: " + fromView.isShown());
                if (!fromView.isShown()) {
                    fromView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.printDebugLog(TAG, " isShown: " + fromView.isShown());
                if (!fromView.isShown()) {
                    fromView.setVisibility(View.VISIBLE);
                }
                // The ended set (and through it fromView and its Activity) is not kept.
                animatorSet = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.printDebugLog(TAG, " isShown: " + fromView.isShown());
                if (!fromView.isShown()) {
                    fromView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(fromView, "x", fromX, toX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(fromView, "y", fromY, toY);

        ValueAnimator widthAnimator = ObjectAnimator.ofFloat(fromView, "width", fromWidth, toWidth);
        // The resize happens in this listener: each value is truncated into the layout params, and
        // setLayoutParams asks for a new layout. fromView must have layout params for this to
        // work.
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = fromView.getLayoutParams();
                layoutParams.width = (int) animatedValue;
                fromView.setLayoutParams(layoutParams);
            }
        });
        ValueAnimator heightAnimator = ObjectAnimator.ofFloat(fromView, "height", fromHeight, toHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = fromView.getLayoutParams();
                layoutParams.height = (int) animatedValue;
                fromView.setLayoutParams(layoutParams);
            }
        });
        animatorSet.playTogether(xAnimator, yAnimator, widthAnimator, heightAnimator);
        // The 150 ms applies to all four animators, so they finish together.
        animatorSet.setDuration(150);
        animatorSet.start();
    }

}
