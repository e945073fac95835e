/*
 * Draws the focused child after all of its siblings, so a focused cell that grows overlaps its
 * neighbours. When no child has focus, the normal order is kept.
 */
package com.lorvatec.www.backgroundmusic6.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;

public class FocusZoomGridLayout extends GridLayout {

    public FocusZoomGridLayout(Context context) {
        super(context);
        // getChildDrawingOrder is consulted only when this flag is set.
        setChildrenDrawingOrderEnabled(true);
    }

    public FocusZoomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public FocusZoomGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int result = 0;

        View view = getFocusedChild();
        if (view == null) {
            // 没有View获得焦点，执行正常绘制
            result = super.getChildDrawingOrder(childCount, i);
        } else {
            // 获得焦点的View最后绘制，显示在最上层
            int posFocus = indexOfChild(view);
            // With focus on child 2 of 5, the draw order becomes 0, 1, 3, 4, 2. The last slot
            // takes the focused child, and each slot from the focused index onward takes the next
            // index.
            if (i == childCount - 1) {
                result = posFocus;
            } else if (i >= posFocus) {
                result = i + 1;
            } else {
                result = i;
            }
        }
        return result;
    }
}
