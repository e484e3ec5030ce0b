package com.moe.widget.smart_refresh_util.listener;

import com.moe.widget.smart_refresh_util.api.RefreshLayout;

/**
 * 上拉加载更多回调：列表滑到底部时调用。
 */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
