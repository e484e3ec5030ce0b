/*
 * Phone-and-password login screen that sends the credentials through PushService and learns the
 * outcome from LiveDataBus events. onViewCreated wires the views, prefills the account field,
 * subscribes to the "auth" and "login-402" keys and throttles both buttons. sendLogin opens a
 * loading dialog, and showLoadingDialog also posts a 10-second timeout runnable on the shared
 * handler. Either bus event removes that runnable, while "login-402" or the timeout itself closes
 * the dialog. showLoadingDialog, dismissDialog and tipsRunnable therefore stay in step through the
 * loadingDialog field.
 */
package com.moe.www.fragment.easylogin;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.utils.Md5;
import com.moe.www.AppCache;
import com.moe.www.MOEApplication;
import com.moe.www.PushService;
import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.TimeUnit;

/**
 * Registered as the TextWatcher of both input fields, so afterTextChanged can gate the login
 * button.
 */
public class LoginFragment extends BaseFragment implements TextWatcher {
    private EditText mEditPhone, mEditPw;
    private TextView mTvBtnLogin;
    private Handler handler;
    private Dialog loadingDialog;
    private ImageView mIvWxLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easy_login;
    }

    @Override
    protected void titleMoreClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before any click reaches showLoadingDialog, which posts tipsRunnable on it.
        handler = new Handler();
        mEditPhone = view.findViewById(R.id.edit_login_phone_easy_login);
        mEditPw = view.findViewById(R.id.edit_login_password_easy_login);
        mTvBtnLogin = view.findViewById(R.id.tv_btn_login_easy_login);
        mIvWxLogin = view.findViewById(R.id.iv_wx_login);
        mEditPhone.addTextChangedListener(this);
        mEditPw.addTextChangedListener(this);
        view.findViewById(R.id.ll_third_part_login).setVisibility(View.VISIBLE);
        String lastId = AccountManager.getLastUserId();
        // Falls back to the current user ID when no last ID is stored; onHiddenChanged repeats the
        // same lookup.
        lastId = TextUtils.isEmpty(lastId) ? AccountManager.getUserId() : lastId;
        mEditPhone.setText(lastId);
        // Lifecycle-bound observer. On auth it remembers the trimmed account and the MD5 of the
        // password, then cancels the pending timeout so no stale timeout toast appears. The dialog
        // is not closed here.
        LiveDataBus.get().with("auth", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                String id = mEditPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(id)) {
                    AccountManager.saveLastUserId(id);
                }
                String pw = mEditPw.getText().toString().trim();
                if (!TextUtils.isEmpty(pw)) {
                    AccountManager.savePW(Md5.md5(pw), 3);
                }
                handler.removeCallbacks(tipsRunnable);
            }
        });

        // Failure path: shows the posted message, cancels the timeout and closes the dialog.
        LiveDataBus.get().with("login-402", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                ToastUtil.showErrorToast(s);
                handler.removeCallbacks(tipsRunnable);
                dismissDialog();
            }
        });
        // throttleFirst keeps only the first click in each 1000 ms window. Taps at 0, 400 and 1200
        // ms start two logins, not three.
        RxView
                .clicks(mTvBtnLogin)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> sendLogin());

        RxView
                .clicks(mIvWxLogin)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> wxLogin());
    }

    private void sendLogin() {
        String id = mEditPhone.getText().toString().trim();
        String pw = mEditPw.getText().toString().trim();
        AppCache.initClient();
        // The password goes out as its MD5 hash, the same form the "auth" observer saves.
        PushService.login(id, Md5.md5(pw));
        showLoadingDialog();
        // Uses the password field's window token to hide the keyboard while the dialog is up.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditPw.getWindowToken(), 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Login is enabled only when both trimmed fields are non-empty, so a field holding only
        // spaces counts as empty.
        String id = mEditPhone.getText().toString().trim();
        String pw = mEditPw.getText().toString().trim();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)) {
            mTvBtnLogin.setEnabled(false);
        } else {
            mTvBtnLogin.setEnabled(true);
        }
    }

    /**
     * 隐藏时清空账号输入框，
     * 显示时填入上次登录的账号，没有则用当前用户ID
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mEditPhone.setText("");
        } else {
            String lastId = AccountManager.getLastUserId();
            lastId = TextUtils.isEmpty(lastId) ? AccountManager.getUserId() : lastId;
            mEditPhone.setText(lastId);
        }
    }

    public void showLoadingDialog() {
        // The dialog is built lazily and rebuilt after each dismissDialog, because that method
        // drops the reference.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getContext(), R.style.loading_dialog);
            loadingDialog.setContentView(R.layout.layout_loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // The early return stops a second call from posting another timeout while one is pending.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
        // Arms the timeout. The "auth" or "login-402" observer cancels it; otherwise tipsRunnable
        // runs after 10000 ms.
        handler.postDelayed(tipsRunnable, 10000);
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Nulling the field forces showLoadingDialog to create a fresh Dialog next time.
        loadingDialog = null;
    }

    /**
     * Runs 10 s after the dialog appears unless cancelled. It closes the dialog and shows a
     * network-timeout toast.
     */
    private Runnable tipsRunnable = () -> {
        dismissDialog();
        ToastUtil.showErrorToast("网络连接超时");
    };

    /**
     * If mWxApi reports the client app missing, it shows a toast and stops. Otherwise it sends a
     * SendAuth request with scope snsapi_userinfo and the current time in milliseconds as its
     * state. This class does not handle the reply.
     */
    public void wxLogin() {
        if (!MOEApplication.mWxApi.isWXAppInstalled()) {
            ToastUtil.showErrorToast("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        MOEApplication.mWxApi.sendReq(req);
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still on screen before the fragment is torn down.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
