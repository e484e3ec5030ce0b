/*
 * Handles sign-in by password or by SMS code. The password path hashes the typed password and
 * passes it to PushService.login. The code path first requests a code over HTTP and keeps the
 * returned msgid, then posts the code and msgid to a check endpoint whose reply supplies a pwd
 * that goes to PushService.login. Results come back through LiveDataBus channels observed in
 * onCreate: auth saves the last user id and password and opens HomeActivity, login-402 and code
 * show error toasts, and msgid stores the id that onLogin needs. Which input layout is visible
 * decides the branch in onLogin, afterTextChanged and the auth handler.
 */
package com.moe.www.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.moe.core.utils.MLog;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;
import com.moe.network.utils.Md5;
import com.moe.www.AppCache;
import com.moe.www.PushService;
import com.moe.www.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements TextWatcher {
    private View mBtnLogin;
    private TextView mTvLoginTab;
    private TextView mTvCodeLoginTab;
    private View mTabLineLeft;
    private View mTabLineRight;
    private boolean mIsCurrentLeftTab;
    private View mLoginLayout;
    private View mCodeLoginLayout;
    private EditText mEditPhone;
    private EditText mEditPassword;
    private EditText mEditCodePhone;
    private EditText mEditCodePassword;
    /**
     * Message id from the last successful getCode reply, delivered on the msgid bus channel. It is
     * static, so it outlives this instance, and onLogin's code branch does nothing while it is
     * empty.
     */
    private static String msgid = "";
    private TextView mTvCode;
    /**
     * Set when the auth event arrives; onStop then finishes this activity, so it closes only after
     * HomeActivity has been started over it.
     */
    private boolean needFinishCurrent;
    /**
     * Password string returned by the SMS check. It is used as the PushService login credential
     * and, with type 2, as the value the auth handler saves through AccountManager.savePW.
     */
    private String pwd;


    public static void open(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginLayout = findViewById(R.id.layout_pw_input_login);
        mCodeLoginLayout = findViewById(R.id.layout_code_input_login);
        mTvLoginTab = findViewById(R.id.tv_login_tab_text);
        mTvCodeLoginTab = findViewById(R.id.tv_code_login_text);
        mTabLineLeft = findViewById(R.id.v_line_left);
        mTabLineRight = findViewById(R.id.v_line_right);
        mEditPhone = findViewById(R.id.edit_login_phone);
        mEditPassword = findViewById(R.id.edit_login_password);
        mEditCodePhone = findViewById(R.id.edit_code_login_phone);
        mEditCodePassword = findViewById(R.id.edit_code_login_password);
        mTvCode = findViewById(R.id.tv_btn_send_code);
        mEditPhone.addTextChangedListener(this);
        mEditPassword.addTextChangedListener(this);
        mEditCodePhone.addTextChangedListener(this);
        mEditCodePassword.addTextChangedListener(this);
        mBtnLogin = findViewById(R.id.tv_btn_login);
        // The watcher is registered above before this setText, so prefilling the last user id also
        // runs afterTextChanged and updates the login button.
        final String lastUserId = AccountManager.getLastUserId();
        mEditPhone.setText(lastUserId);
        findViewById(R.id.ll_code_login_top_btn).setVisibility(View.INVISIBLE);
        // Saves credentials according to the visible layout. Password mode stores the MD5 of the
        // typed password with type 1, the same form onLogin sent; code mode stores the
        // server-issued pwd with type 2.
        LiveDataBus.get().with("auth",String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                dismissDialog();
                if(mLoginLayout.getVisibility() == View.VISIBLE){
                    AccountManager.saveLastUserId(mEditPhone.getText().toString().trim());
                    AccountManager.savePW(Md5.md5(mEditPassword.getText().toString().trim()),1);
                }else {
                    AccountManager.saveLastUserId(mEditCodePhone.getText().toString().trim());
                    AccountManager.savePW(pwd,2);
                }
                needFinishCurrent = true;
                HomeActivity.open(LoginActivity.this);
            }
        });
        // Both this handler and the auth handler close the loading dialog that onLogin's password
        // branch opens.
        LiveDataBus.get().with("login-402", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                dismissDialog();
                ToastUtil.showErrorToast(s);
            }
        });
        LiveDataBus.get().with("code",String.class).observe(this,new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                ToastUtil.showErrorToast(s);
            }
        });
        // getCode posts the msgid from OkHttp's thread on this channel; it is stored here in the
        // static field that onLogin checks.
        LiveDataBus.get().with("msgid",String.class).observe(this,new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                msgid = s;
                Log.i("code", "msgid 1  --- >" +msgid);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing only after the auth event keeps the login screen alive if the user merely
        // leaves it for another app.
        if(needFinishCurrent) {
            finish();
        }
    }

    public void switchTab(View view) {
    }

    /**
     * Password mode uses the button's enabled state, set in afterTextChanged, as its non-empty
     * check. It then initializes the client, logs in with the MD5 of the password and shows a
     * loading dialog. Code mode needs a phone, a code and a stored msgid, and returns silently
     * without them.
     */
    public void onLogin(View view) {
        Log.i("code", "msgid 2 --- >" +msgid);
        if(mLoginLayout.getVisibility() == View.VISIBLE){
            if(!mBtnLogin.isEnabled()){
                return;
            }
            String psw = mEditPassword.getText().toString().trim();
            // initClient is called before every PushService.login, in this branch and in
            // checkSmsCode's reply.
            AppCache.initClient();
            PushService.login(mEditPhone.getText().toString().trim(),Md5.md5(psw));
            showLoadingDialog(this);
        }else {
            String phone = mEditCodePhone.getText().toString().trim();
            String code = mEditCodePassword.getText().toString().trim();
            Log.i("code", "msgid 3 --- >" +msgid);

            if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(msgid)){
                checkSmsCode(code,msgid);
            }

        }
    }

    /**
     * Serializes msgid and code into Command JSON, hex-encodes its bytes into the form field req
     * and posts it asynchronously. The reply body is also hex and is decoded back to text before
     * Command.parse.
     */
    public void checkSmsCode(String code, String msgId){
        Command command = new Command();
        command.setParam("msgid",msgId);
        command.setParam("code",code);
        String json = command.toJSON();
        RequestBody body = new FormBody.Builder()
                .add("req",ByteUtils.byte2hex(json.getBytes()))
                .build();
        Request request = new Request.Builder()
                .url("http://api.example:5010/api/checkCodeForLogin")
                .post(body)
                .build();
        // A new OkHttpClient is built for each request.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("checkCodeForLogin: "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    String respStr= new String(ByteUtils.hex2byte(body));
                    System.out.println("checkCodeForLogin: "+respStr);
                    Command reply = Command.parse(respStr);
                    boolean result = reply.getBooleanParam("result");
                    if(result){
                        pwd = reply.getStringParam("pwd");
                        AppCache.initClient();
                        PushService.login(mEditCodePhone.getText().toString().trim(),pwd);
                    }else {
                        LiveDataBus.get().with("code").postValue("验证码错误");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * NoSMSRegisterActivity is started for result with request code 1000; onActivityResult puts
     * its uid extra into the phone field.
     */
    public void goRegister(View view) {
        NoSMSRegisterActivity.open(this);
    }

    /**
     * Requests a code only for a non-empty phone; the number's format is not checked here.
     */
    public void onSendSmsCode(View view) {
        String phone = mEditCodePhone.getText().toString().trim();
        if(!TextUtils.isEmpty(phone)){
            getCode(phone);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared by all four fields. The button is enabled only when both fields of the visible layout
     * are non-empty after trim. For example, a phone of 13812345678 with a password of three
     * spaces leaves the button disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mLoginLayout.getVisibility() == View.VISIBLE){
            if(!TextUtils.isEmpty(mEditPhone.getText().toString().trim()) && !TextUtils.isEmpty(mEditPassword.getText().toString().trim())){
                mBtnLogin.setEnabled(true);
            }else {
                mBtnLogin.setEnabled(false);
            }
        }else {
            if(!TextUtils.isEmpty(mEditCodePhone.getText().toString().trim()) && !TextUtils.isEmpty(mEditCodePassword.getText().toString().trim())){
                mBtnLogin.setEnabled(true);
            }else {
                mBtnLogin.setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            // Request code 1000 matches NoSMSRegisterActivity.open, whose result carries the new
            // account id under uid.
            if(requestCode == 1000){
                String id = data.getStringExtra("uid");
                mEditPhone.setText(id);
                MLog.d("id = " + id);
            }
        }
    }

    /**
     * Uses the same hex-in-form transport as checkSmsCode, but the Command carries the getCode
     * action and the phone. The sent-text is posted on the code channel once the body decodes,
     * whatever result says. The msgid is forwarded only when result is true.
     */
    private void getCode(String phone){
        Command command = new Command("getCode");
        command.setParam("phone",phone);
        String json = command.toJSON();
        RequestBody body = new FormBody.Builder()
                .add("req",ByteUtils.byte2hex(json.getBytes()))
                .build();
        Request request = new Request.Builder()
                .url("http://api.example:5010/api/getCodeForLogin")
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("getCodeForLogin: "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    System.out.println("getCodeForLogin:    ------    > "+body);
                    String respStr= new String(ByteUtils.hex2byte(body));
                    LiveDataBus.get().with("code").postValue("验证码发送成功");
                    System.out.println("getCodeForLogin: "+respStr);
                    Command reply = Command.parse(respStr);

                    boolean result = reply.getBooleanParam("result");
                    Log.i("code", "msgid 000 --- >   result = " +result);

                    if(result){
                        Log.i("code", "msgid 0 --- >" +msgid);
                        LiveDataBus.get().with("msgid").postValue(reply.getStringParam("msgid"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });



    }

    @Override
    protected void moreClick(View v) {

    }
}
