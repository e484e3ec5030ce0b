/*
 * TipDialog whose cancel view is hidden after construction, leaving only the message and the
 * confirm action.
 */
package com.moe.core.utils;

import android.view.View;

import com.moe.www.activity.BaseActivity;

/**
 * 提示对话框：只有文字和确定按钮。
 */
public class ConfirmTipsDialog extends TipDialog {

    public ConfirmTipsDialog(BaseActivity context, String showText) {
        super(context, showText);
        mTvCancel.setVisibility(View.GONE);
    }
}
