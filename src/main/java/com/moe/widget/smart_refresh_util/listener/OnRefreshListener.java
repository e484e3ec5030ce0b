package com.moe.widget.smart_refresh_util.listener;

import com.moe.widget.smart_refresh_util.api.RefreshLayout;

/**
 * 下拉刷新回调。
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
