/*
 * Draws an animated clock face: a dot and a wave of longer ticks sweep around a ring of short
 * 3-degree ticks once a minute, with the time and date text centred inside. The constructor reads
 * the attributes, then init builds the paint and formatter and fills the text. onSizeChanged
 * derives the square bounds, the dot and the text positions from that text. startAnimation drives
 * rotation and tickOffset, which onDraw reads each frame. drawClock refreshes the text once a
 * minute, measured from a lastUpdateMillis that the animator's start listener aligns to the start
 * of the current minute.
 */
package com.lorvatec.www.backgroundmusic6.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ClockView extends View {

    private static final String TAG = ClockView.class.getSimpleName();

    //指针扭曲效果的缩放，从小到大，再从大到小
    private static final float[] WAVE_SCALES = new float[]{1f, 1.1f, 1.21f, 1.32f, 1.452f, 1.551f, 1.6827f, 1.75f, 1.6827f, 1.551f, 1.452f, 1.32f, 1.21f, 1.1f, 1f};

    private int timeTextSize; //主要的时间文字字体大小
    private int dateTextSize; //日期文字字体大小
    private int tickLength; //所有的刻度的长度
    private int tickInset; //开始绘制分钟圆弧刻度的起点
    private int textColor; //文字颜色
    private int tickColor; //所有刻度的颜色
    private int dotColor; //主指针圆点的颜色
    private int dotRadius; //主指针圆点的半径
    private int strokeWidth; //时钟的所有刻度线的宽度

    private String timeText; //time text
    private String dateText; //date text
    private int timeX; //时间文本x坐标
    private int timeY; //时间文本y坐标
    private int dateX; //日期文本x坐标
    private int dateY; //日期文本y坐标

    private float tickOffset; //分钟线的偏移程度，为了和指针分开
    private float rotation; //绘制指针时的旋转角度
    /**
     * Degrees already covered by the seconds of the current minute when the animator started, at 6
     * degrees per second. It is added to every animated value so the sweep matches the wall clock.
     */
    private float startRotation;

    private int centerX;
    private int centerY;
    private int dotX;
    private int dotY;

    private Rect bounds;
    private Paint paint;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private ValueAnimator animator;
    private long lastUpdateMillis;

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClockView);
        textColor = typedArray.getColor(R.styleable.ClockView_textColor, Color.WHITE);
        timeTextSize = typedArray.getDimensionPixelSize(R.styleable.ClockView_timeTextSize, DisplayUtils.dipToPx(context, 60));
        dateTextSize = typedArray.getDimensionPixelSize(R.styleable.ClockView_dateTextSize, DisplayUtils.dipToPx(context, 20));
        dotRadius = typedArray.getDimensionPixelSize(R.styleable.ClockView_dotRadius, DisplayUtils.dipToPx(context, 6));
        dotColor = typedArray.getColor(R.styleable.ClockView_dotColor, Color.RED);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ClockView_tickStrokeWidth, DisplayUtils.dipToPx(context, 2));
        tickLength = typedArray.getDimensionPixelSize(R.styleable.ClockView_tickLength, DisplayUtils.dipToPx(context, 14));
        // The ring's inner end sits 1.75 tick lengths below the top of the bounds, the largest
        // wave scale, so the longest wave tick just reaches the edge. For example, 14 px ticks
        // give an inset of 24 px after truncation.
        tickInset = (int) (tickLength * 1.75f);
        tickColor = typedArray.getColor(R.styleable.ClockView_tickColor, Color.WHITE);
        typedArray.recycle();
        // init must run after the attributes are read, because it copies strokeWidth into the
        // paint.
        init();
    }

    private void drawClock(Canvas canvas) {
        long currentTimeMillis = System.currentTimeMillis();
        // The text changes only after a full minute has passed since lastUpdateMillis. With
        // lastUpdateMillis aligned to 12:05:00.000, the first draw at or after 12:06:00.000
        // refreshes it. The absolute value also triggers a refresh if the system clock jumps back
        // a minute or more.
        if (Math.abs(currentTimeMillis - lastUpdateMillis) >= 60 * 1000) {
            lastUpdateMillis = currentTimeMillis;
            calendar.setTimeInMillis(currentTimeMillis);
            getLatestTimeDateText();
        }
        // The paint is shared with onDraw, which leaves it set to the tick colour, so the colour
        // and size are set again before each text.
        paint.setColor(textColor);
        paint.setTextSize(timeTextSize);
        canvas.drawText(timeText, timeX, timeY, paint);
        paint.setTextSize(dateTextSize);
        canvas.drawText(dateText, dateX, dateY, paint);
    }

    private void init() {
        bounds = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        calendar = Calendar.getInstance();

        Locale locale = Locale.getDefault();
        String format = "";
        // Both patterns put the 24-hour time, then one newline, then the date.
        // getLatestTimeDateText splits on that newline.
        if (locale.getLanguage().startsWith("en")) {
            format = "HH:mm\nMMM d yyyy EEEE";
        } else {
            format = "HH:mm\nyyyy年M月d号 EEEE";
        }
        dateFormat = new SimpleDateFormat(format, locale);
        // The texts must exist before the first onSizeChanged, which measures them to place them.
        getLatestTimeDateText();
    }

    private void getLatestTimeDateText() {
        String format = dateFormat.format(calendar.getTime());
        // Everything before the first newline becomes timeText and everything after it becomes
        // dateText.
        int indexOfEnter = format.indexOf('\n');
        timeText = format.substring(0, indexOfEnter);
        dateText = format.substring(indexOfEnter + 1);
    }

    public void startAnimation() {
        // Dropping any previous animator first means repeated calls never leave two animators
        // invalidating the view.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 360f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ClockView.this.rotation = ((Float) animation.getAnimatedValue()).floatValue();
                ClockView.this.rotation += ClockView.this.startRotation;
                // Wraps the sum into 0 to 360. For example, an animated 300 plus a startRotation
                // of 93 gives 393, which becomes 33.
                ClockView.this.rotation %= 360;
                // The position within the current 3-degree tick spacing, from 0 up to but not
                // including 3. For example, a rotation of 33.6 gives 0.6.
                ClockView.this.tickOffset = ClockView.this.rotation % 3;
                ClockView.this.invalidate();
            }
        });
        animator.setDuration(60 * 1000);
        animator.setInterpolator(new LinearInterpolator());
        // The animation repeats each minute until stopAnimation.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                long currentTimeMillis = System.currentTimeMillis();
                ClockView.this.calendar.setTimeInMillis(currentTimeMillis);
                ClockView.this.getLatestTimeDateText();

                // For example, 15.5 seconds into the minute gives 93 degrees, so the dot starts
                // where the second hand would be.
                ClockView.this.startRotation = (ClockView.this.calendar.get(Calendar.SECOND) + ((float) ClockView.this.calendar.get(Calendar.MILLISECOND) / 1000)) * 6.0f;
                // Sets lastUpdateMillis back to the start of the current minute, so drawClock next
                // refreshes the text at the next minute boundary.
                ClockView.this.lastUpdateMillis = currentTimeMillis - (ClockView.this.calendar.get(Calendar.SECOND) * 1000) - ClockView.this.calendar.get(Calendar.MILLISECOND);
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            // Removing the listeners before cancel means no further callbacks reach this view.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fraction of the way from one tick slot to the next, from 0 to under 1. It is used to
        // interpolate each wave tick's length between neighbouring scale entries.
        float f = (1.0f * tickOffset) / 3;
        int startY = bounds.top + tickInset;

        canvas.save();
        // Rotating the whole canvas places the dot, which is drawn straight above the centre, at
        // the current second.
        canvas.rotate(rotation, centerX, centerY);

        // draw main dot
        paint.setColor(dotColor);
        canvas.drawCircle(dotX, dotY, dotRadius, paint);

        // draw the second pointer scaling wave effect
        int maxScalesLength = WAVE_SCALES.length;
        // There are 14 wave ticks, because each one interpolates between entry i and entry i + 1.
        int scalesLength = maxScalesLength - 1;
        // Subtracting tickOffset snaps the wave onto the ring's fixed 3-degree grid, so the ticks
        // stay in place while only their lengths change. The further 18 degrees ((14 - 2) / 2 * 3)
        // is where the first tick sits. For example, a rotation of 33.6 puts the first wave tick
        // at 15 degrees.
        canvas.rotate(-tickOffset - (scalesLength - 2) / 2f * 3f, centerX, centerY);
        paint.setColor(tickColor);
        for (int i = scalesLength - 1; i >= 0; i--) {
            // For example, with f at 0.5 and i at 6, the length is tickLength * (1.6827 + (1.75 -
            // 1.6827) * 0.5), about 1.716 tick lengths.
            float length = tickLength * (WAVE_SCALES[i] + (WAVE_SCALES[i + 1] - WAVE_SCALES[i]) * f);
            float endY = startY - length;
            canvas.drawLine(centerX, startY, centerX, endY, paint);
            canvas.rotate(3f, centerX, centerY);
        }

        // draw minute circular tick
        int endY = bounds.top + tickInset - tickLength;
        // 120 ticks of 3 degrees make the full 360. The 106 plain ticks continue from where the
        // wave loop left the rotation and close the circle.
        for (int i = 0; i < 120 - scalesLength; i++) {
            canvas.drawLine(centerX, startY, centerX, endY, paint);
            canvas.rotate(3, centerX, centerY);
        }
        // Restoring the canvas first lets the text be drawn upright.
        canvas.restore();
        drawClock(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        // Any mode other than EXACTLY, including AT_MOST, is replaced by a fixed 260 dp. An exact
        // spec is kept as given.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = MeasureSpec.makeMeasureSpec(DisplayUtils.dipToPx(getContext(), 260), MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = MeasureSpec.makeMeasureSpec(DisplayUtils.dipToPx(getContext(), 260), MeasureSpec.EXACTLY);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the largest square that fits, centred in the view. For example, 400 x 260 gives a
        // size of 260 with left 70 and top 0.
        int size = w > h ? h : w;
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        bounds.set(0, 0, size, size);
        bounds.offset(left, top);
        centerX = bounds.centerX();
        centerY = bounds.centerY();
        dotX = centerX;
        // The dot sits two dot radii below the ring's inner end, straight above the centre before
        // rotation.
        dotY = bounds.top + tickInset + 2 * dotRadius;

        // get the occupied space of the two texts
        // and then compute the start position of the two texts
        paint.setTextSize(timeTextSize);
        Rect timeBounds = new Rect();
        paint.getTextBounds(timeText, 0, timeText.length(), timeBounds);
        paint.setTextSize(dateTextSize);
        Rect dateBounds = new Rect();
        paint.getTextBounds(dateText, 0, dateText.length(), dateBounds);
        int timeHeight = timeBounds.height();
        int dateHeight = dateBounds.height();
        // A 10 px gap separates the two lines, and the block is centred vertically with the
        // heights used as baseline offsets. For example, heights of 60 and 20 give a total of 90,
        // timeY at centerY + 15 and dateY at centerY + 45.
        int totalHeight = timeHeight + dateHeight + 10;
        int start = centerY - totalHeight / 2;
        timeX = centerX - timeBounds.width() / 2;
        timeY = start + timeHeight;
        dateX = centerX - dateBounds.width() / 2;
        dateY = timeY + 10 + dateHeight;
    }
}
