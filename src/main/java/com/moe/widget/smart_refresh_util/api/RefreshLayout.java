package com.moe.widget.smart_refresh_util.api;

/**
 * 交给刷新/加载监听器的刷新布局。
 */
public interface RefreshLayout {
}
