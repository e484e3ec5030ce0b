/*
 * Registration screen that collects nickname, password, phone and SMS code. It validates the
 * nickname locally, then posts a register command through HttpHelper, and on success logs in via
 * PushService with the id the server returns. The send-code button calls its own endpoint with a
 * hex-encoded JSON Command; a positive reply stores msgId and starts a 60-second countdown on that
 * button. Network callbacks never touch the dialog directly. They post to LiveDataBus keys
 * ("regist-code", "regist_error", "register" and the LOADING_DIALOG key), and the observers
 * registered in onViewCreated turn those posts into toasts and dialog dismissal. The loading
 * dialog has no timeout, so only those posts close it.
 */
package com.moe.www.fragment.easylogin;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.HLog;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.HttpHelper;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;
import com.moe.network.utils.Md5;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.AppCache;
import com.moe.www.MOEApplication;
import com.moe.www.PushService;
import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.utils.SpanStringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered as the TextWatcher of all four inputs, so afterTextChanged can toggle the register
 * button.
 */
public class RegistFragment extends BaseFragment implements TextWatcher {
    private EditText mEditNickName, mEditPhone, mEditPassWord, mEditSmsCode;
    private TextView mTvBtnRegist, mTvBtnSendSmsCode;
    private Dialog loadingDialog;
    /**
     * Message id from a successful getCode reply; set to "" when the server rejects the request.
     */
    private String msgId;
    private File cameraSavePath;
    private BottomListDialog dialog;
    private ImageView mIvAddHeadImg, mIvWxLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easy_regist;
    }

    @Override
    protected void titleMoreClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SMS-code panel starts hidden, and nothing in this class makes it visible again.
        view.findViewById(R.id.ll_regist_sms_code_pannel).setVisibility(View.GONE);
        mIvAddHeadImg = view.findViewById(R.id.icon_add_head_img);
        mTvBtnSendSmsCode = view.findViewById(R.id.tv_btn_send_code_easy_regist);
        mTvBtnRegist = view.findViewById(R.id.tv_btn_register_easy_regist);
        mEditPhone = view.findViewById(R.id.edit_code_easy_regist_phone);
        mEditNickName = view.findViewById(R.id.edit_login_name_easy_regist);
        mEditPassWord = view.findViewById(R.id.edit_login_password_easy_regist);
        mEditSmsCode = view.findViewById(R.id.edit_sms_code_easy_regist);
        mIvWxLogin = view.findViewById(R.id.iv_wx_login);

        view.findViewById(R.id.ll_third_part_login).setVisibility(View.VISIBLE);

        RxView
                .clicks(mIvWxLogin)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> wxLogin());

        // Every message posted to "regist-code" appears as an error toast, including the success
        // notice from getCode.
        LiveDataBus.get().with("regist-code", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        ToastUtil.showErrorToast(s);
                    }
                });
        // Any post on this key closes the dialog. The Boolean is ignored, so posting true closes
        // it too.
        LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name(), Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean show) {
                        dismissDialog();
                    }
                });

        // Same 1000 ms throttleFirst as the other buttons: only the first tap in each window calls
        // sendRegist.
        RxView.clicks(mTvBtnRegist)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> sendRegist());

        RxView.clicks(mTvBtnSendSmsCode)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // Reads the phone at click time; getCode rejects an empty value before any
                    // request is made.
                    String phone = mEditPhone.getText().toString().trim();
                    getCode(phone);
                });

        mEditPhone.addTextChangedListener(this);
        mEditNickName.addTextChangedListener(this);
        mEditPassWord.addTextChangedListener(this);
        mEditSmsCode.addTextChangedListener(this);

        // After auth it saves the phone field, not the nickname, as the last user ID, plus the MD5
        // of the password. If this fires after sendRegist's onSuccess, a non-empty phone replaces
        // the nickname stored there.
        LiveDataBus.get().
                with("auth", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                String id = mEditPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(id)) {
                    AccountManager.saveLastUserId(id);
                }
                String pw = mEditPassWord.getText().toString().trim();
                if (!TextUtils.isEmpty(pw)) {
                    AccountManager.savePW(Md5.md5(pw), 4);
                }
            }
        });

        // Only shows the success toast; the posted id is not used here.
        LiveDataBus.get().
                with("register", String.class).
                observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        ToastUtil.showSuccessToast("注册成功");
                    }
                });

        // Closes the dialog first, then shows the message forwarded from sendRegist's onFailer.
        LiveDataBus.get().
                with("regist_error", String.class).
                observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        dismissDialog();
                        ToastUtil.showErrorToast(s);
                    }
                });
        // Long-press is off on every API level. The insertion-menu callback below can only be set
        // from API 23 (M).
        mEditNickName.setLongClickable(false);
        //6.0以上屏蔽昵称输入框的插入操作菜单（粘贴）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mEditNickName.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
        }
    }

    /**
     * Counts down 60 s in 1 s steps. onTick shows whole seconds left, so 59500 ms displays "59s"
     * and 1200 ms displays "1s". onFinish re-enables the button with a retry label. Started from
     * getCode's success branch.
     */
    CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvBtnSendSmsCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            mTvBtnSendSmsCode.setEnabled(true);
            mTvBtnSendSmsCode.setText("重新获取");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        }
    }

    /**
     * Rejects an empty phone with a toast and no dialog. Otherwise it opens the dialog and posts a
     * "getCode" Command as JSON, hex-encoded into form field "req". Each call builds its own
     * client with 6 s connect and 10 s read timeouts.
     */
    private void getCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showErrorToast("请输入手机号");
            return;
        }
        showLoadingDialog();
        Command command = new Command("getCode");
        command.setParam("phone", phone);
        String json = command.toJSON();
        FormBody body = new FormBody.Builder().add("req", ByteUtils.byte2hex(json.getBytes())).build();
        Request request = new Request.Builder()
                .url("http://api.example:5010/api/getCode")
                .post(body).build();
        /*------okhttp请求框架实例化--------*/
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mTvBtnSendSmsCode.setEnabled(true);
                // A transport failure closes the dialog through the bus without a toast.
                LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name()).postValue(false);
                System.out.println("getCodeForRegister: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    // The reply body uses the same hex encoding as the request, so it is turned
                    // back into bytes and then a string before Command.parse.
                    result = new String(ByteUtils.hex2byte(result));
                    System.out.println("easy-regist  result :" + result);
                    LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name()).postValue(false);
                    Command cmd = Command.parse(result);
                    // A true "result" means a code was sent: msgid is kept and the countdown
                    // starts. A false one clears msgId and shows the server's "msg" text.
                    if (cmd.getBooleanParam("result")) {
                        msgId = cmd.getStringParam("msgid");
                        mTimer.start();
                        LiveDataBus
                                .get()
                                .with("regist-code").
                                postValue("请注意查收验证码");
                        mTvBtnSendSmsCode.setEnabled(false);
                    } else {
                        msgId = "";
                        LiveDataBus.get()
                                .with("regist-code")
                                .postValue(cmd.getStringParam("msg"));
                        mTvBtnSendSmsCode.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name()).postValue(false);
                    LiveDataBus.get().with("regist-code").postValue("获取验证码失败");
                }
            }
        });
    }

    private void checkCode() {
        String smsCode = mEditSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode) | TextUtils.isEmpty(msgId)) {
            ToastUtil.showErrorToast("请先验证手机号");
            return;
        }
        showLoadingDialog();
        Command command = new Command("checkCode");
        command.setParam("msgid", msgId);
        command.setParam("code", smsCode);
        String json = command.toJSON();
        FormBody body = new FormBody.Builder().
                add("req", ByteUtils.byte2hex(json.getBytes())).
                build();
        Request request = new Request.Builder().
                url("http://api.example:5010/api/checkCode").
                post(body).
                build();
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LiveDataBus
                        .get()
                        .with(ELiveDataBusKey.LOADING_DIALOG.name())
                        .postValue(false);
                System.out.println("checkCode: " + e.getMessage());
                LiveDataBus
                        .get()
                        .with("regist-code")
                        .postValue("验证码错误");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String result = response.body().string();
                    result = new String(ByteUtils.hex2byte(result));
                    LiveDataBus
                            .get()
                            .with(ELiveDataBusKey.LOADING_DIALOG.name())
                            .postValue(false);
                    System.out.println("checkCode: " + result);
                    Command cmd = Command.parse(result);
                    if (cmd.getBooleanParam("result")) {
                        sendRegist();
                    } else {
                        LiveDataBus
                                .get()
                                .with("regist-code")
                                .postValue(cmd.getStringParam("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name()).postValue(false);
                    LiveDataBus.get().with("regist-code").postValue("验证码错误");
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: password, nickname, phone-like nickname, then allowed
     * characters. The first failing check shows a toast and returns before the dialog opens or any
     * request goes out.
     */
    private void sendRegist() {
        String name = mEditNickName.getText().toString().trim();
        String pw = mEditPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(pw)) {
            ToastUtil.showErrorToast("请填写密码");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showErrorToast("请填写昵称");
            return;
        }
        // Rejects an 11-digit nickname shaped like a mobile number. "13812345678" fails;
        // "12812345678" and the 10-digit "1381234567" pass this check.
        if (name.matches("^1[3-9]\\d{9}$")) {
            ToastUtil.showErrorToast("用户名不允许为手机号");
            return;
        }
        // Last local gate before the network call. Its toast names the allowed set as Chinese,
        // English letters and digits.
        if (!SpanStringUtils.hasOnlyNormalChars(name)) {
            ToastUtil.showErrorToast("用户名只能包含中文英文数字");
            return;
        }
        showLoadingDialog();
        Command command = new Command();
        command.setParam("nickname", name);
        // The command carries only the nickname and the MD5 hash; the phone and SMS code are not
        // sent here.
        command.setParam("password", Md5.md5(pw));
        HttpHelper
                .with(getContext())
                .setAction("register")
                .setDefaultHttpUrl()
                .setPostRequestListener(new HttpHelper.PostRequestListener() {
                    @Override
                    public void onSuccess(Command cmd) {
                        HLog.i("msg-recv", "  on http success");
                        LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name()).postValue(false);
                        // Remembers the nickname as the last user ID, while the login below uses
                        // the server-assigned id.
                        AccountManager.saveLastUserId(name);
                        //id是用户ID，用它来登录
                        String id = cmd.getStringParam("id");
                        // Drives the "register" observer, which shows the success toast.
                        LiveDataBus.get().with("register").postValue(id);
                        AppCache.initClient();
                        // Logs in with the returned id and the same hash sent at registration.
                        PushService.login(id, Md5.md5(pw));


                    }

                    @Override
                    public void onFailer(String errorMsg) {
                        // Closes the dialog, then forwards the server message to the
                        // "regist_error" observer for a toast.
                        LiveDataBus.get().with(ELiveDataBusKey.LOADING_DIALOG.name()).postValue(false);
                        LiveDataBus.get().with("regist_error").postValue(errorMsg);
                    }

                    @Override
                    public void onCompleate() {

                    }
                })
                .request(command);
    }

    /**
     * Built lazily like the login screen's dialog but with no timeout. It stays up until a
     * LOADING_DIALOG or "regist_error" post closes it.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getContext(), R.style.loading_dialog);
            loadingDialog.setContentView(R.layout.layout_loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropping the reference makes the next showLoadingDialog build a new dialog.
        loadingDialog = null;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = mEditPhone.getText().toString().trim();
        String smsCode = mEditSmsCode.getText().toString().trim();
        String nickName = mEditNickName.getText().toString().trim();
        String pw = mEditPassWord.getText().toString().trim();
        // The button is disabled only when all four fields are empty, so text in any one field
        // enables it. sendRegist does its own field checks.
        if (
                TextUtils.isEmpty(phone) &&
                        TextUtils.isEmpty(smsCode) &&
                        TextUtils.isEmpty(nickName) &&
                        TextUtils.isEmpty(pw)) {
            mTvBtnRegist.setEnabled(false);
        } else {
            mTvBtnRegist.setEnabled(true);
        }
    }

    /**
     * 拦截输入框的插入操作菜单，不弹出粘贴选项
     */
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false here stops the action mode from starting, so no paste menu appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Same flow as on the login screen: a toast if mWxApi reports no client app, otherwise a
     * SendAuth request with scope snsapi_userinfo and a millisecond timestamp as its state.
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
}
