/*
 * A RecyclerView item-touch listener that lets one row at a time be dragged left to reveal its
 * last child. onInterceptTouchEvent watches each gesture and claims it only after a horizontal
 * move passes the touch slop. From then on, onTouchEvent scrolls the touched row, clamped to the
 * last child's width, and on release snaps it fully open or shut. touchedRow and openRow carry
 * state between gestures, so a later touch outside the open row closes it and consumes that touch.
 */
package com.moe.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 列表行左滑露出删除按钮。
 * 行的根布局的最后一个子 View 是删除按钮，排在行的右边缘之外
 * （例如横向 LinearLayout：内容 match_parent，删除按钮固定宽度放最后）；
 * 左滑时整行内容向左滚动，最多滚动删除按钮的宽度。
 */
public class SwipeItemLayout {

    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * The system's scaled minimum distance, in pixels, that a move must exceed before it
         * counts as a drag.
         */
        private int touchSlop;
        // 按下的那一行
        private ViewGroup touchedRow;
        // 已经滑开的那一行
        private ViewGroup openRow;
        private float downX;
        private float downY;
        private float lastX;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a ViewGroup row can be swiped. A touch on empty space leaves touchedRow
                    // null, and the later moves of that gesture are then ignored.
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touchedRow = child instanceof ViewGroup ? (ViewGroup) child : null;
                    downX = e.getX();
                    downY = e.getY();
                    lastX = downX;
                    dragging = false;
                    // 点到别处时先关上已滑开的行，这次点击不再往下传
                    if (openRow != null && openRow != touchedRow) {
                        openRow.scrollTo(0, 0);
                        openRow = null;
                        // Returning true on DOWN sends the rest of this gesture to onTouchEvent.
                        // There dragging is false, so nothing scrolls and the row never receives
                        // the tap.
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (touchedRow == null || dragging) {
                        return dragging;
                    }
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // The horizontal distance must beat both the slop and the vertical distance.
                    // For example, with a slop of 16px, dx -20 and dy 10 start a drag, while dx
                    // -20 and dy 30 stay a vertical list scroll.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        // lastX restarts at the point where the slop was crossed, so the row does
                        // not jump by the slop distance on its first scroll.
                        lastX = e.getX();
                        // Stops the RecyclerView's ancestors from taking over the gesture once the
                        // swipe has begun.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // 点在已滑开的行里（如它的删除按钮）：点击照常送达，随后收回这一行，
                    // 免得列表复用这个 View 给别的行时带着展开状态
                    if (openRow != null && openRow == touchedRow) {
                        // The row is copied to a local for the posted lambda because openRow is
                        // cleared on the next line.
                        ViewGroup row = openRow;
                        openRow = null;
                        row.post(() -> row.scrollTo(0, 0));
                    }
                    return false;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (!dragging) {
                return;
            }
            // The last child's width is the upper bound of the scroll range, 0 to menuWidth.
            int menuWidth = touchedRow.getChildAt(touchedRow.getChildCount() - 1).getWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A finger moving left makes lastX - x positive, which raises scrollX. For
                    // example, scrollX 40, lastX 300 and x 280 give 60, which is then clamped to
                    // 0..menuWidth.
                    int x = touchedRow.getScrollX() + (int) (lastX - e.getX());
                    touchedRow.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 滑过一半就展开，否则收回
                    boolean open = touchedRow.getScrollX() > menuWidth / 2;
                    touchedRow.scrollTo(open ? menuWidth : 0, 0);
                    // Only one row is remembered as open, and the next DOWN on any other row
                    // closes it.
                    openRow = open ? touchedRow : null;
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
