package com.moe.widget.smart_refresh_util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.moe.widget.smart_refresh_util.api.RefreshLayout;
import com.moe.widget.smart_refresh_util.header.ClassicsHeader;
import com.moe.widget.smart_refresh_util.listener.OnLoadMoreListener;

/**
 * 包着一个 RecyclerView 的刷新布局。下拉刷新交给 SwipeRefreshLayout；
 * RecyclerView 向下滑到底部时回调加载更多。
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private com.moe.widget.smart_refresh_util.listener.OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore = true;
    // 加载中，直到 finishLoadMore
    private boolean loadingMore;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        if (enableLoadMore && onLoadMoreListener != null && !loadingMore) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore(this);
        }
    }

    // 写全名：类里的 OnRefreshListener 指的是继承来的 SwipeRefreshLayout.OnRefreshListener
    public void setOnRefreshListener(com.moe.widget.smart_refresh_util.listener.OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * 下拉松手时 SwipeRefreshLayout 进入刷新状态，这时回调 onRefresh。
     * 不等它转圈动画结束后的回调，那个回调只在绘制动画时才来。
     */
    private void notifyIfPulled(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    // 直接拖动下拉
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        notifyIfPulled(wasRefreshing);
        return handled;
    }

    // 列表拉到顶后继续下拉（嵌套滚动）
    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        notifyIfPulled(wasRefreshing);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setRefreshHeader(ClassicsHeader header) {
        setColorSchemeColors(header.getColors());
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }
}
