/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView, the loading-indicator view of the
 * AVLoadingIndicatorView library. No package of it is served here, so this plain view takes its
 * place: a white circle whose radius pulses for as long as the view is shown. Only the members
 * the app calls.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AVLoadingIndicatorView extends View {
    private static final int PULSE_PERIOD_MS = 1000;
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes such as indicatorName and indicatorColor are never read here, so the
        // circle is always white; the library draws the named indicator in the given color.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Makes the indicator visible; it pulses from then on.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a 48 dp square; exact sizes are kept.
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(width, height) / 2f;
        // The radius swings between 40% and 100% of the largest circle once a second.
        long phase = AnimationUtils.currentAnimationTimeMillis() % PULSE_PERIOD_MS;
        double wave = (1 - Math.cos(2 * Math.PI * phase / PULSE_PERIOD_MS)) / 2;
        float radius = (float) (maxRadius * (0.4 + 0.6 * wave));
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
        // Asks for the next frame; a hidden or detached view is not drawn, so the pulse then stops.
        postInvalidateOnAnimation();
    }
}
