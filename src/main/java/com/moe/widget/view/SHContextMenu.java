/*
 * Builds a dark popup menu of icon-and-text rows and shows it near the top right of the activity
 * window. setItemList rebuilds the rows inside a vertical layout owned by one PopupWindow. Tapping
 * a row dismisses the popup and reports the row's index to the listener given to
 * setOnItemSelectListener, so that listener must be set before rows can be tapped. showMenu needs
 * the context to be an Activity.
 */
package com.moe.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.moe.widget.UIKits;

import java.util.List;

/**
 * 右上角弹出的菜单，每行一个图标和文字。
 */
public class SHContextMenu {

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout layout;
    private OnItemSelectListener onItemSelectListener;

    public SHContextMenu(Context context) {
        this.context = context;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both dimensions wrap the layout, so the popup's width follows the widest row; the final
        // true makes the popup focusable.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点外面才会关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE333333")));
        popupWindow.setOutsideTouchable(true);
    }

    public void setItemList(List<ContextMenuItem> itemList) {
        // Old rows are cleared first, so calling setItemList again replaces the menu instead of
        // appending to it.
        layout.removeAllViews();
        int padding = UIKits.dip2Px(context, 12);
        int iconSize = UIKits.dip2Px(context, 20);
        for (int i = 0; i < itemList.size(); i++) {
            ContextMenuItem item = itemList.get(i);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The right padding is twice the others (24dp against 12dp), which leaves extra space
            // after the text.
            row.setPadding(padding, padding, padding * 2, padding);

            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.icon);
            row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView text = new TextView(context);
            text.setText(item.text);
            text.setTextColor(Color.WHITE);
            text.setTextSize(15);
            text.setPadding(padding, 0, 0, 0);
            row.addView(text);

            // A final copy is needed because the anonymous listener cannot capture the changing
            // loop variable i.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the menu is already closed when the
                    // listener runs.
                    popupWindow.dismiss();
                    onItemSelectListener.onItemSelect(position);
                }
            });
            layout.addView(row);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * 显示在窗口右上角，标题栏下面。
     */
    public void showMenu() {
        // The cast throws ClassCastException unless the menu was built with an Activity context.
        View decorView = ((Activity) context).getWindow().getDecorView();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // With TOP | END gravity, the x offset is measured in from the right edge, so the menu
        // sits 8dp from the right and 48dp below the top of the visible frame.
        popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.END,
                UIKits.dip2Px(context, 8), frame.top + UIKits.dip2Px(context, 48));
    }

    /**
     * Receives the zero-based index of the tapped row within the list last passed to setItemList.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }
}
