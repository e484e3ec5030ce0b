/*
 * Adds nothing to TipDialog: both constructors pass their arguments straight through, the second
 * also handing over the OK click listener.
 */
package com.moe.core.utils;

import com.moe.widget.listener.OnMultiClickListener;
import com.moe.www.activity.BaseActivity;

/**
 * 确认对话框：文字、确定和取消，就是 TipDialog。
 */
public class ConfirmDialog extends TipDialog {

    public ConfirmDialog(BaseActivity context, String showText) {
        super(context, showText);
    }

    public ConfirmDialog(BaseActivity context, String showText, OnMultiClickListener onClickOK) {
        super(context, showText, onClickOK);
    }
}
