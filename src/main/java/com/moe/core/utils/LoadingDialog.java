/*
 * Dialog built entirely in code by its Builder. create lays out a vertical, centred LinearLayout
 * with 16 dp padding on a rounded, translucent black background, holding a ProgressBar and, when
 * setShowMessage(true) was called, a white loading text below it. The private constructor leaves
 * the Builder as the only way in. Its settings are read only inside create, so they must be set
 * before create is called.
 */
package com.moe.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.moe.widget.UIKits;
import com.moe.www.R;

/**
 * 加载中对话框：转圈，可选显示“加载中...”。用 Builder 创建。
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    public static class Builder {

        private Context context;
        /**
         * Defaults to true; this one value drives both back-key cancel and cancel on touch outside
         * the dialog.
         */
        private boolean cancelable = true;
        private boolean showMessage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            int padding = UIKits.dip2Px(context, 16);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            GradientDrawable bg = new GradientDrawable();
            // The colour string is ARGB, so the leading pair sets the alpha over a black base.
            bg.setColor(Color.parseColor("#CC000000"));
            bg.setCornerRadius(UIKits.dip2Px(context, 8));
            layout.setBackground(bg);
            layout.addView(new ProgressBar(context));
            if (showMessage) {
                TextView message = new TextView(context);
                message.setText("加载中...");
                message.setTextColor(Color.WHITE);
                // Top padding of half the 16 dp value separates the text from the spinner.
                message.setPadding(0, padding / 2, 0, 0);
                layout.addView(message);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
