/*
 * Smooth-scrolls a RecyclerView to a target position and aligns that item's top edge with the
 * list's top edge.
 */
package com.moe.widget.view;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * 平滑滚动，并让目标行停在列表顶部。
 */
public class ScrollToTopSmoothScroller extends LinearSmoothScroller {

    public ScrollToTopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
