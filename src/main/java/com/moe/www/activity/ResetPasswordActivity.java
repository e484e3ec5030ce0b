/*
 * Password reset screen whose "完成" title button sends the MD5 hash of the trimmed new password
 * through ClientService.updatePassword. On a response with result true the hash is saved through
 * AccountManager and the page shows success and closes; a false result or no response hides the
 * loader and shows a retry toast. The text watcher disables the title button whenever the field
 * becomes empty.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.moe.core.utils.ToastUtil;
import com.moe.network.AccountManager;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.network.utils.Md5;
import com.moe.widget.UIKits;
import com.moe.www.R;

public class ResetPasswordActivity extends BaseActivity implements TextWatcher {
    //请输入新密码
    private EditText mEditNewPw;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ResetPasswordActivity.class));
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTitleButton("完成");
        setTitleText("密码重置");
        mEditNewPw = findViewById(R.id.edit_new_pw);
        mEditNewPw.addTextChangedListener(this);
        UIKits.linkEditAndDel(mEditNewPw, findViewById(R.id.iv_new_pw_del));
    }

    @Override protected void moreClick(View v) {
        super.moreClick(v);
        String newPw = mEditNewPw.getText().toString().trim();
        // Whitespace-only input trims to "" and is refused before any request is made.
        if (TextUtils.isEmpty(newPw)) {
            ToastUtil.showErrorToast("密码不可以为空");
            return;
        }
        //密码修改
        showLoadingDialog(this);
        // The call is made on the main thread, and hasResponse decides the outcome straight after
        // it returns.
        CommandFeature commandFeature = ClientService.updatePassword(Md5.md5(newPw));
        if (commandFeature.hasResponse()) {
            Command cmd = commandFeature.getResponse();
            boolean result = cmd.getBooleanParam("result");

            if (result) {
                // The same MD5 hash that was sent to the server is stored locally, so the saved
                // value matches the server's.
                AccountManager.savePW(Md5.md5(newPw), 6);
                ToastUtil.showSuccessAndFinishPage(this,"设置成功");
            } else {
                dismissDialog();
                ToastUtil.showErrorToast("操作错误，请重试");
            }

        } else {
            dismissDialog();
            ToastUtil.showErrorToast("操作错误，请重试");
        }
    }

    @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable editable) {
        String newPw = mEditNewPw.getText().toString().trim();
        if (TextUtils.isEmpty(newPw)) {
            // Input such as "   " trims to empty and disables the title button.
            mIvMore.setEnabled(false);
        }

    }
}
