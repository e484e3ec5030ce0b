/*
 * A ViewPager that returns false from both touch callbacks, so every touch goes to the page's
 * children and the pager never scrolls in response to a finger.
 */
package com.moe.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只能通过setCurrentItem切换页面
 */
public class NoHorizontalScrollerViewPager extends ViewPager {

    public NoHorizontalScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 不拦截触摸事件，子页面自己处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets every event pass through to the page's children, so a horizontal
        // drag never starts the pager's own scroll.
        return false;
    }

    /**
     * 不处理滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
