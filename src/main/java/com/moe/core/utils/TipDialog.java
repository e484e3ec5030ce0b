package com.moe.core.utils;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.moe.widget.listener.OnMultiClickListener;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;

/**
 * Confirm dialog with a message, an OK button whose listener the caller supplies, and a Cancel
 * button that only dismisses.
 */
public class TipDialog {

    private BaseActivity context;
    protected Dialog dialog;
    protected TextView mTvShowText;
    private TextView mTvOK;
    protected TextView mTvCancel;

    /**
     * Create a Dialog by the specified context
     *
     * @param showText the text shown in the dialog
     */
    public TipDialog(BaseActivity context, String showText) {
        // This constructor leaves OK without a listener until setOnOkListener is called.
        this.context = context;
        initView(showText);
    }

    /**
     * Create a Dialog by the specified context
     *
     * @param showText  the text shown in the dialog
     * @param onClickOK the {@link OnMultiClickListener} set on the ok button
     */
    public TipDialog(BaseActivity context, String showText, OnMultiClickListener onClickOK) {
        this.context = context;
        initView(showText);
        // initView must run first, because it creates mTvOK.
        mTvOK.setOnClickListener(onClickOK);
    }


    /**
     * set the ok button OnMultiClickListener
     *
     * @param onClickOK {@link OnMultiClickListener}
     */
    public void setOnOkListener(OnMultiClickListener onClickOK) {
        mTvOK.setOnClickListener(onClickOK);
    }

    /**
     * initView
     *
     * @param showText 显示的文字
     */
    private void initView(String showText) {
        dialog = new Dialog(context, R.style.dialog);
        // Back and a tap outside also close the dialog without calling the OK listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_layout_confirm);

        mTvShowText = dialog.findViewById(R.id.tv_show_text);
        mTvOK = dialog.findViewById(R.id.tv_btn_confirm);
        mTvCancel = dialog.findViewById(R.id.tv_btn_cancle);

        mTvShowText.setText(showText);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                disMiss();
            }
        });
    }

    /**
     * show dialog
     */
    public void show() {
        // Width and gravity are set on every show, so the dialog spans the screen width and its
        // height fits the content.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * dismiss
     */
    public void disMiss() {
        // Calling this when the dialog is not showing does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
