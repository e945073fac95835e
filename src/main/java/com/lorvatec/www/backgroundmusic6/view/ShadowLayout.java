/*
 * Paints a blurred, tinted copy of the children's shape behind them. The setters store the angle,
 * distance, radius and colour, derive the shadow offset and padding, and mark the shadow stale
 * through needsRedraw. dispatchDraw rebuilds the cached bitmap only when it is stale, then draws
 * the bitmap and then the children. onMeasure marks the shadow stale when the size changes, and
 * onDetachedFromWindow frees the bitmap.
 */
package com.lorvatec.www.backgroundmusic6.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;

public class ShadowLayout extends FrameLayout {

    private float shadowAngle; //阴影角度
    private boolean isShadowed; //是否产生阴影效果
    private boolean isLight; //是否开启灯光模式，也就是折中模式
    private float shadowDx; //阴影的x轴偏移
    private float shadowDy; //阴影的y轴偏移
    private float shadowDistance; //阴影距离
    private int shadowAlpha; //阴影的透明度
    private int shadowColor; //阴影颜色
    private float shadowRadius; //阴影的模糊程度
    private ColorStateList shadowColorStateList; //阴影颜色状态
    /**
     * One paint serves two roles: it carries the blur mask from setShadowRadius and the shadow
     * colour, and it is also the paint for the hardware layer.
     */
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {

        {
            setDither(true);
            setFilterBitmap(true);
        }
    };
    private Bitmap shadowBitmap; //阴影位图
    private final Canvas shadowCanvas = new Canvas(); //阴影画布
    private final Rect shadowBounds = new Rect();
    private boolean needsRedraw = true;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, shadowPaint);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        try {
            // The defaults are shadowed, no light mode, radius 30, distance 15 and angle 45.
            // shadowColor has no default: without it, getColorStateList returns null and
            // setShadowColor throws.
            setIsShadowed(typedArray.getBoolean(R.styleable.ShadowLayout_shadowed, true));
            setLight(typedArray.getBoolean(R.styleable.ShadowLayout_lightMode, false));
            setShadowRadius(typedArray.getDimension(R.styleable.ShadowLayout_shadowRadius, 30));
            setShadowDistance(typedArray.getDimension(R.styleable.ShadowLayout_shadowDistance, 15));
            setShadowAngle(typedArray.getInteger(R.styleable.ShadowLayout_shadowAngle, 45));
            setShadowColor(typedArray.getColorStateList(R.styleable.ShadowLayout_shadowColor));
        } finally {
            typedArray.recycle();
        }
    }

    private int getColorWithAlpha(boolean ignoreShadowAlpha) {
        // When drawing the cached bitmap, full opacity is used because the shadow's own alpha was
        // already applied while the bitmap was built.
        return Color.argb(ignoreShadowAlpha ? 255 : shadowAlpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
    }

    private void updateShadowColor() {
        boolean needInvalidate = false;
        // Picks the colour for the current drawable state, or 0 if the list has no match. A redraw
        // happens only when that colour differs from the last one.
        int color = shadowColorStateList.getColorForState(getDrawableState(), 0);
        if (color != shadowColor) {
            shadowColor = color;
            shadowAlpha = Color.alpha(shadowColor);
            needInvalidate = true;
        }
        if (needInvalidate) {
            invalidateShadow();
        }
    }

    private void updateShadowOffset() {
        if (isLight) {
            shadowDx = 0;
            shadowDy = 0;
        } else {
            // Converts polar to x and y with y pointing down. For example, 45 degrees at distance
            // 15 gives dx and dy of about 10.61, which places the shadow down and to the right.
            shadowDx = (float) (shadowDistance * Math.cos(shadowAngle / 180.0f * Math.PI));
            shadowDy = (float) (shadowDistance * Math.sin(shadowAngle / 180.0f * Math.PI));
        }
        // Pads every side by distance plus blur radius, even in light mode, so the offset, blurred
        // shadow stays inside the view. For example, 15 + 30 gives 45 px.
        int spacing = (int) (this.shadowDistance + shadowRadius); // 设置控件内组件边距
        setPadding(spacing, spacing, spacing, spacing);
        invalidateShadow();
    }

    private void invalidateShadow() {
        needsRedraw = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        LogUtils.printDebugLog("dispatchDraw, mIsShadowed: " + isShadowed + " mInvalidateShadow: " + needsRedraw);
        if (isShadowed) {
            if (needsRedraw) {
                // Before the first measure the bounds are empty. A 1x1 placeholder is made and
                // needsRedraw stays true, so a later draw with a real size builds the shadow.
                if (shadowBounds.width() == 0 || shadowBounds.height() == 0) {
                    shadowBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                } else {
                    shadowBitmap = Bitmap.createBitmap(shadowBounds.width(), shadowBounds.height(), Bitmap.Config.ARGB_8888);// 创建canvasbitmap画一遍后才改变needsRedraw标识
                    shadowCanvas.setBitmap(shadowBitmap);
                    needsRedraw = false;
                    super.dispatchDraw(shadowCanvas);
                    // The children are drawn offscreen first. Their alpha-only copy is then drawn
                    // back through the blur paint, shifted by dx and dy and tinted with the shadow
                    // colour and alpha.
                    Bitmap bitmap = shadowBitmap.extractAlpha();
                    shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    shadowPaint.setColor(getColorWithAlpha(false));
                    shadowCanvas.drawBitmap(bitmap, shadowDx, shadowDy, shadowPaint);
                    bitmap.recycle();
                }
            }

            //先将阴影位图绘制到主Canvas上，再绘制子控件
            shadowPaint.setColor(getColorWithAlpha(true));
            if (shadowCanvas != null && shadowBitmap != null && !shadowBitmap.isRecycled()) {
                canvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a list with several states can change colour when the drawable state changes.
        if (shadowColorStateList != null && shadowColorStateList.isStateful()) {
            updateShadowColor();
        }
    }

    public float getShadowAngle() {
        return shadowAngle;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
            // Attached again, the view builds the bitmap anew.
            needsRedraw = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new size needs a new shadow bitmap.
        if (shadowBounds.width() != getMeasuredWidth() || shadowBounds.height() != getMeasuredHeight()) {
            needsRedraw = true;
        }
        shadowBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void setIsShadowed(boolean isShowShadow) {
        isShadowed = isShowShadow;
        invalidateShadow();
    }

    public void setLight(boolean isLight) {
        this.isLight = isLight;
        updateShadowOffset();
    }

    public void setShadowAngle(float angle) {
        // Clamps the angle, for example turning 400 into 360 and -10 into 0.
        shadowAngle = Math.max(0, Math.min(angle, 360)); // 将角度控制在0 - 360
        updateShadowOffset();
    }


    public void setShadowColor(int color) {
        // A single colour is wrapped as a list that has the same colour for every state.
        shadowColorStateList = ColorStateList.valueOf(color);
        updateShadowColor();
    }

    public void setShadowColor(ColorStateList shadowColor) {
        if (shadowColor == null) {
            throw new NullPointerException();
        }
        shadowColorStateList = shadowColor;
        updateShadowColor();
    }

    public void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
        updateShadowOffset();
    }

    public void setShadowRadius(float shadowRadius) {
        // Keeps the blur radius above zero, as BlurMaskFilter requires.
        this.shadowRadius = Math.max(0.1f, shadowRadius);
        // In edit mode, neither the blur nor the offset and padding are updated here.
        if (!isInEditMode()) { //预览模式下不设置模糊效果
            shadowPaint.setMaskFilter(new BlurMaskFilter(this.shadowRadius, BlurMaskFilter.Blur.NORMAL));
            updateShadowOffset();
        }
    }
}
