package com.moe.widget.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：同一个监听器在 MIN_CLICK_DELAY_TIME 之内的再次点击被丢弃。
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    // 初值让第一次点击总能通过
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
