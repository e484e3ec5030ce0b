package com.moe.widget.smart_refresh_util.header;

import android.content.Context;

/**
 * 经典刷新头：下拉时转圈的进度颜色。
 */
public class ClassicsHeader {

    private int[] colors;

    public ClassicsHeader(Context context) {
        colors = new int[]{
                context.getResources().getColor(android.R.color.holo_blue_light),
                context.getResources().getColor(android.R.color.holo_green_light),
                context.getResources().getColor(android.R.color.holo_orange_light)};
    }

    public int[] getColors() {
        return colors;
    }
}
