/*
 * Shows a horizontal row of round dots that marks the current page of a pager. initIndicator
 * creates one dot per page, with the first dot dark. playByStartPointToNext recolours the dots so
 * that only the given position is dark.
 */
package com.moe.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.moe.widget.UIKits;

/**
 * 表情分页下方的圆点指示器
 */
public class ViewPagerIndicatorView extends LinearLayout {

    /**
     * Dark grey marks the current page and light grey marks the rest.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#8A8A8A");
    private static final int COLOR_NORMAL = Color.parseColor("#D8D8D8");

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 按页数生成圆点，第一个选中
     */
    public void initIndicator(int count) {
        removeAllViews();
        // Each dot is 6dp square with 3dp margins on both sides, so neighbouring dots sit 6dp
        // apart.
        int size = UIKits.dip2Px(getContext(), 6);
        for (int i = 0; i < count; i++) {
            // Each dot gets its own GradientDrawable, so recolouring one dot leaves the others
            // unchanged.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == 0 ? COLOR_SELECTED : COLOR_NORMAL);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(view, params);
        }
    }

    /**
     * 选中点从startPosition移到nextPosition；其余的点全部置为未选中，
     * 这样页数重建后传入的旧位置也不会出错
     */
    public void playByStartPointToNext(int startPosition, int nextPosition) {
        // The cast relies on backgrounds set by initIndicator. A nextPosition outside 0..count-1
        // leaves every dot light.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == nextPosition ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
