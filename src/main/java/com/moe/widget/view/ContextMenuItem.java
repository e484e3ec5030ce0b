package com.moe.widget.view;

import android.graphics.drawable.Drawable;

/**
 * SHContextMenu 的一行：图标和文字。
 */
public class ContextMenuItem {

    Drawable icon;
    String text;

    public ContextMenuItem(Drawable icon, String text) {
        this.icon = icon;
        this.text = text;
    }
}
