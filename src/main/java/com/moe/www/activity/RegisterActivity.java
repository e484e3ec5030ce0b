/*
 * First registration step: the user enters a phone number, asks for an SMS code, and then types it
 * in to have it checked. getCode posts a hex-encoded JSON command through OkHttp and keeps the
 * returned msgid, and checkCode needs that msgid plus the typed code. When the server accepts the
 * code, RegistSetHeadIMGActivity opens for a result with the phone saved by onNextStep. A
 * "register" bus event carrying a uid sets RESULT_OK and closes this screen.
 */
package com.moe.www.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.moe.core.utils.MLog;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;
import com.moe.network.utils.NetWorkUtils;
import com.moe.www.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public class RegisterActivity extends BaseActivity implements TextWatcher {

    //layout_phone_regist
    private View mLayoutPhone;
    //请输入手机号
    private EditText mEditPhone;

    //点击获取-验证码的View
    private View mTvBtnGetCode;

    //注册界面 获取验证码
    private TextView mTvBtnSmsCode;
    //注册界面 验证码
    private EditText mEditSmsCode;

    //下一步注册按钮
    private TextView mTvBtnRegister;

    /**
     * Set in onNextStep before checkCode runs, and read later in the checkCode response callback
     * to pass to the next screen.
     */
    private String mStrPhoneNumber;
    /**
     * Opened for a result with request code 1000, the same code this screen uses to start
     * RegistSetHeadIMGActivity.
     */
    public static void open(BaseActivity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override protected void moreClick(View v) {

    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the network permissions are already held, NetWorkUtils.isNetworkConnected is called
        // but its result is not used.
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "请求权限", 1, permissions);
        } else {
            NetWorkUtils.isNetworkConnected(this);
        }

        //layout_phone_regist
        mLayoutPhone = findViewById(R.id.layout_phone_regist);
        //请输入手机号
        mEditPhone = findViewById(R.id.register_mobile_phone);
        mTvBtnSmsCode = findViewById(R.id.tv_btn_sms_code);

        //注册界面 验证码
        mEditSmsCode = findViewById(R.id.edit_register_sms_code);

        mTvBtnRegister = findViewById(R.id.tv_btn_register);
        // The activity registers itself as the watcher, but all three TextWatcher callbacks are
        // empty.
        mEditSmsCode.addTextChangedListener(this);

        // The payload is cast to String; sendRegist in RegistSetHeadIMGActivity posts the uid
        // string on this same key.
        LiveDataBus.get().with("register", Object.class).observe(this, new Observer<Object>() {
            @Override public void onChanged(@Nullable Object uid) {
                String id = (String) uid;
                MLog.d("id = " + id);
                Intent intent = new Intent();
                intent.putExtra("uid", id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Receives the code error messages that getCode and checkCode post.
        LiveDataBus.get().with("regist-code", String.class).observe(this, new Observer<String>() {
            @Override public void onChanged(@Nullable String msg) {
            }
        });

    }

    /***
     * 校验验证码
     * @param smsCode
     */
    private void checkCode(String smsCode) {
        //TODO 位数判断
        if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(msgId)) {
            // msgId is null until a getCode response arrives and "" after a failed one, so no
            // check is sent before a code has been issued.
            return;
        }
        Command cmd = new Command("checkCode");

        cmd.setParam("msgid", msgId);
        cmd.setParam("code", smsCode);
        String jsonCmd = cmd.toJSON();
        // The command's JSON bytes go through ByteUtils.byte2hex into the single form field "req",
        // and the reply is decoded the opposite way with hex2byte.
        FormBody body = new FormBody.Builder().add("req", ByteUtils.byte2hex(jsonCmd.getBytes())).build();
        String url = "http://api.service.example:5010/api/checkCode";
        Request request = (new Request.Builder()).url(url).post(body).build();
        (new OkHttpClient()).newCall(request).enqueue(new okhttp3.Callback() {
            // A network failure is reported to the user the same way as a wrong code.
            public void onFailure(Call call, IOException e) {
                System.out.println("checkCode: " + e.getMessage());
                LiveDataBus.get().with("regist-code").postValue("验证码错误");
            }

            // Any exception while reading or parsing the reply is only printed, so the user sees
            // no message.
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    String data = new String(ByteUtils.hex2byte(body));
                    System.out.println("checkCode: " + data);
                    Command cmd = Command.parse(data);
                    boolean result = cmd.getBooleanParam("result");

                    if (result) {
                        // Called from the OkHttp callback thread and uses the phone captured by
                        // onNextStep, not the field's current text.
                        RegistSetHeadIMGActivity.open(mStrPhoneNumber, RegisterActivity.this);
                    } else {
                        LiveDataBus.get().with("regist-code").postValue("验证码错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 第一步
     */
    public void onNextStep(View v) {
        mStrPhoneNumber = mEditPhone.getText().toString().trim();
        // The regex alone requires 11 digits: a 1, then 3 to 9, then nine more digits. For example
        // 13812345678 passes and 12812345678 fails on its second digit. The non-short-circuit |
        // evaluates every check, which is harmless because the trimmed string is never null.
        if (TextUtils.isEmpty(mStrPhoneNumber) | mStrPhoneNumber.length() != 11
                | !mStrPhoneNumber.matches("^1[3-9]\\d{9}$")) {
            return;
        }
        checkCode(mEditSmsCode.getText().toString().trim());
    }

    private String msgId;

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // Reads the "id" extra from the result of the next registration screen.
                    String uid = data.getStringExtra("id");
                    System.out.println("id  " + uid);
            }
        }
    }

    /***
     * 获取验证码
     */
    public void getCode(View v) {
        String phone = mEditPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            return;
        }
        getCode(phone);
        // The button is disabled while the request is in flight and enabled again from the failure
        // callback or after a parsed reply.
        mTvBtnSmsCode.setEnabled(false);
    }

    /***
     * 获取验证码
     */
    private void getCode(String phone) {
        Command cmd = new Command("getCode");

        cmd.setParam("phone", phone);
        String jsonCmd = cmd.toJSON();
        FormBody body = new FormBody.Builder().add("req", ByteUtils.byte2hex(jsonCmd.getBytes())).build();
        String url = "http://api.service.example:5010/api/getCode";
        Request request = (new Request.Builder()).url(url).post(body).build();
        (new OkHttpClient()).newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                mTvBtnSmsCode.setEnabled(true);
                System.out.println("getCodeForRegister: " + e.getMessage());
            }

            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    String data = new String(ByteUtils.hex2byte(body));
                    System.out.println("getCodeForRegister: " + data);
                    Command cmd = Command.parse(data);
                    boolean result = cmd.getBooleanParam("result");
                    if (result) {
                        // On success the server's msgid is kept for checkCode, which sends it
                        // together with the typed code.
                        msgId = cmd.getStringParam("msgid");
                    } else {
                        // Resetting to "" makes checkCode return early until a later request
                        // succeeds.
                        msgId = "";
                        LiveDataBus.get().with("regist-code").postValue("发送验证码失败");
                    }
                    mTvBtnSmsCode.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable editable) {

    }


    //权限管理
    //全部需要的权限
    private static final String[] permissions = new String[] {
            "android.permission.ACCESS_NETWORK_STATE",//访问网络连接，可能产生GPRS流量
            "android.permission.INTERNET"//允许应用建立网络连接
    };


}
