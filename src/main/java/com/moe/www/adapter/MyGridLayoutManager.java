/*
 * Grid layout manager that sizes its RecyclerView to fit its items. onMeasure measures every item
 * with no size limit and adds up the items along each grid line, keeping the largest cross size.
 * It then stacks the lines and bounds the total by the parent's measure spec. measureScrapChild
 * fills the shared measuredSize array for one position, and onMeasure reads it before measuring
 * the next.
 */
package com.moe.www.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch output of measureScrapChild: index 0 is the item width and index 1 its height, both
     * including margins and decoration insets.
     */
    private int[] measuredSize = new int[2];


    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int measuredWidth = 0;
        int measuredHeight = 0;
        int spanCount = getSpanCount();//每行的item个数

        int totalWidth = 0;
        int totalHeight = 0;

        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    measuredSize);
            // A remainder of zero starts a new grid line and discards the previous line's running
            // totals.
            if (i % spanCount == 0) {//第一个
                totalWidth = measuredSize[0];
                totalHeight = measuredSize[1];
            } else {
                if (getOrientation() == VERTICAL) {//竖直方向的RecyclerView
                    totalWidth += measuredSize[0];
                    totalHeight = Math.max(totalHeight, measuredSize[1]);
                } else {//水平方向的RecyclerView
                    totalWidth = Math.max(totalWidth, measuredSize[0]);
                    totalHeight += measuredSize[1];
                }
            }

            // A line closes when its last span is filled or at the last item, so a short final
            // line is still counted.
            if (i % spanCount == spanCount - 1 || i == getItemCount() - 1) {//最后一个
                if (getOrientation() == VERTICAL) {//竖直方向的RecyclerView
                    measuredWidth = Math.max(measuredWidth, totalWidth);
                    measuredHeight += totalHeight;
                } else {//水平方向的RecyclerView
                    measuredWidth += totalWidth;
                    measuredHeight = Math.max(measuredHeight, totalHeight);
                }
            }
        }

        // An exact spec wins outright, and an at-most spec caps the content size: with an upper
        // limit of 250, the 300-wide example above measures 250. An unspecified spec keeps the
        // content size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
                measuredWidth = Math.min(widthSize, measuredWidth);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
                measuredHeight = Math.min(heightSize, measuredHeight);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Takes the view for the position from the recycler and measures it with specs built from the
     * given parent specs, the padding and its layout params. It adds margins and decoration
     * insets, then hands the view back to the recycler. With unspecified parent specs, a child
     * with a fixed width or height gets exactly that size.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                                   int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            Rect decorRect = new Rect();
            calculateItemDecorationsForChild(view, decorRect);
            measuredDimension[0] += decorRect.left;
            measuredDimension[0] += decorRect.right;
            measuredDimension[1] += decorRect.top;
            measuredDimension[1] += decorRect.bottom;
            recycler.recycleView(view);
        }
    }


}
