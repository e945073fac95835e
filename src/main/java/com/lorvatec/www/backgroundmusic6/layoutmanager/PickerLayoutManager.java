/*
 * Lays out a RecyclerView as a picker wheel. Items shrink, and also fade when alpha is enabled,
 * the farther their centre lies from the list's centre, and a LinearSnapHelper settles the nearest
 * item at the centre. With the long constructor and a nonzero visibleCount, onMeasure sizes the
 * list to visibleCount items of the size of position 0. It also pads both ends so the first and
 * last items can reach the centre. Every layout pass and scroll step reapplies the scaling, and
 * when scrolling stops the snapped view and its position go to the item scroll listener.
 */
package com.lorvatec.www.backgroundmusic6.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

public class PickerLayoutManager extends LinearLayoutManager {
    private int orientation;
    private int visibleCount = -1;
    private int itemWidth;
    private int itemHeight;
    private boolean scrollEnabled;
    private RecyclerView recyclerView;
    private LinearSnapHelper snapHelper = new LinearSnapHelper();
    /**
     * Smallest scale, reached at half the list's width or height from its centre and beyond; 1
     * minus this is the total shrink.
     */
    private float minScale = 0.5f;
    private boolean alphaEnabled = true;
    private PickerLayoutManager.ItemScrollListener itemScrollListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.orientation = orientation;
    }

    public PickerLayoutManager(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout, int visibleCount, float minScale, boolean alphaEnabled, boolean scrollEnabled) {
        super(context, orientation, reverseLayout);
        this.visibleCount = visibleCount;
        this.orientation = orientation;
        this.recyclerView = recyclerView;
        this.alphaEnabled = alphaEnabled;
        this.minScale = minScale;
        this.scrollEnabled = scrollEnabled;
        if (this.visibleCount != 0) {
            setAutoMeasureEnabled(false);
        }

    }

    /**
     * Scale falls linearly from 1 at the centre to minScale at half the width away, then holds.
     * With width 1000, minScale 0.5 and a child centred at 750, the distance is 250, giving 1 -
     * 250 * 0.5 / 500 = 0.75, which is used for both axes and for alpha.
     */
    private void scaleHorizontalItems() {
        float parentMiddle = (float) this.getWidth() / 2.0F;

        for (int i = 0; i < getChildCount(); ++i) {
            float childMiddle = (float) (getDecoratedLeft(getChildAt(i)) + getDecoratedRight(getChildAt(i))) / 2.0F;
            float scaleRate = 1.0F * (1.0F - this.minScale);
            float distanceFromCenter = Math.abs(parentMiddle - childMiddle);
            float scale = -1.0F * Math.min(parentMiddle, distanceFromCenter) * scaleRate / parentMiddle + 1.0F;
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
            if (this.alphaEnabled) {
                getChildAt(i).setAlpha(scale);
            }
        }

    }

    /**
     * Same curve along the height, measured between decorated top and bottom.
     */
    private void scaleVerticalItems() {
        float mid = (float) this.getHeight() / 2.0F;

        for (int i = 0; i < getChildCount(); ++i) {
            float childMid = (float) (this.getDecoratedTop(getChildAt(i)) + this.getDecoratedBottom(getChildAt(i))) / 2.0F;
            float scaleRate = 1.0F * (1.0F - this.minScale);
            float distanceFromCenter = Math.abs(mid - childMid);
            float scale = -1.0F * Math.min(mid, distanceFromCenter) * scaleRate / mid + 1.0F;
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
            if (this.alphaEnabled) {
                getChildAt(i).setAlpha(scale);
            }
        }

    }

    private int getMeasureSize(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs before the superclass shifts the children by dx, so each step scales from
        // the positions left by the previous step.
        this.scaleHorizontalItems();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // With visibleCount 0, no RecyclerView (the three-argument constructor), or getItemCount()
        // returning 0, measuring is left to the superclass.
        if (this.getItemCount() == 0 || this.visibleCount == 0 || this.recyclerView == null) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        // Every item is taken to share the size of position 0, which is fetched and measured here
        // with the incoming specs.
        View scrap = recycler.getViewForPosition(0);
        this.measureChildWithMargins(scrap, widthSpec, heightSpec);
        this.itemWidth = scrap.getMeasuredWidth();
        this.itemHeight = scrap.getMeasuredHeight();
        int padding;
        if (this.orientation == HORIZONTAL) {
            // Integer division rounds down for even counts. visibleCount 5 with 100 px items gives
            // 200 px of padding per side and a 500 px width, so item 0 sits in the centre slot;
            // visibleCount 4 gives 100 px and a 400 px width.
            padding = (this.visibleCount - 1) / 2 * this.itemWidth;
            // Without this, items scrolled into the padding would be clipped instead of drawn
            // beside the centre item.
            this.recyclerView.setClipToPadding(false);
            this.recyclerView.setPadding(padding, 0, padding, 0);
            this.setMeasuredDimension(this.itemWidth * this.visibleCount, this.itemHeight);
        } else if (this.orientation == VERTICAL) {
            this.itemWidth = this.getMeasureSize(widthSpec);
            padding = (this.visibleCount - 1) / 2 * this.itemHeight;
            this.recyclerView.setClipToPadding(false);
            this.recyclerView.setPadding(0, padding, 0, padding);
            this.setMeasuredDimension(this.itemWidth, this.itemHeight * this.visibleCount);
        }

    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.scaleVerticalItems();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (this.getItemCount() >= 0 && !state.isPreLayout()) {
            // Other orientation values skip scaling.
            if (this.orientation == HORIZONTAL) {
                this.scaleHorizontalItems();
            } else if (this.orientation == VERTICAL) {
                this.scaleVerticalItems();
            }
        }

    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // The snap helper brings the child nearest the centre to the centre after a fling or when
        // scrolling stops, where the scale curve gives it full size.
        this.snapHelper.attachToRecyclerView(recyclerView);
    }

    // LinearLayoutManager (support 27.1 on) always answers true here, which would undo the
    // setAutoMeasureEnabled(false) of the long constructor.
    @Override
    public boolean isAutoMeasureEnabled() {
        return this.recyclerView == null || this.visibleCount == 0;
    }

    @Override
    public boolean canScrollVertically() {
        // Replaces the superclass answer based on orientation, so vertical scrolling follows
        // scrollEnabled alone; the three-argument constructor leaves it false.
        return this.scrollEnabled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reports the snapped view and its position only when the list comes to rest and an item
        // scroll listener is set.
        if (state == RecyclerView.SCROLL_STATE_IDLE && this.itemScrollListener != null && this.snapHelper != null) {
            View snappedView = this.snapHelper.findSnapView(this);
            int position = this.getPosition(snappedView);
            this.itemScrollListener.onItemScrolled(snappedView, position);
        }

    }

    public interface ItemScrollListener {
        void onItemScrolled(View view, int position);
    }
}
