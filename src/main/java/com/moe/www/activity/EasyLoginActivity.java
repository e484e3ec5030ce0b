/*
 * Hosts login and registration as two tagged fragments in one container, switched by throttled tab
 * clicks. Results arrive over the live-data bus. The "auth" key opens the home screen and marks
 * this screen to finish on its next stop. The WX_SUCCESS and WX_FAIL keys show the loading dialog
 * or an error toast. A new intent carrying an openid stores it, initialises the client and logs in
 * the push service with it. The screen also records the soft keyboard height in shared
 * preferences, and each resume requests the permissions in MConstant.permissions until they are
 * granted.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.MConstant;
import com.moe.widget.listener.SoftKeyBoardListener;
import com.moe.www.AppCache;
import com.moe.www.MOEApplication;
import com.moe.www.PushService;
import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.easylogin.LoginFragment;
import com.moe.www.fragment.easylogin.RegistFragment;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class EasyLoginActivity extends BaseActivity {

    /**
     * Set only by the auth event; onStop reads it so the screen closes once the home screen covers
     * it, not at the moment of the event.
     */
    private boolean needFinishCurrent;

    public static void open(Context context) {
        Intent openIntent = new Intent(context, EasyLoginActivity.class);
        context.startActivity(openIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_easy_login;
    }

    private LoginFragment loginFragment;
    private RegistFragment registFragment;

    private LinearLayout mLlLoginTab;
    private LinearLayout mLlRegistTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLlLoginTab = findViewById(R.id.ll_login_tab);
        mLlRegistTab = findViewById(R.id.ll_regist_tab);

        // The fragment fields are assigned only on first creation. After recreation they stay
        // null, and the tab handlers look the fragments up by tag instead.
        if (savedInstanceState == null) {
            loginFragment = BaseFragment.newInstance(LoginFragment.class);
            registFragment = BaseFragment.newInstance(RegistFragment.class);

            // Both fragments go into the same container with the register tab hidden. commitNow
            // makes the "login" and "regist" tags findable at once by selectLogin and selectRegist.
            // A recreated screen gets both back, with their tags, from the fragment manager.
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.fl_login_content, loginFragment, "login");
            trans.add(R.id.fl_login_content, registFragment, "regist");
            trans.hide(registFragment);
            trans.show(loginFragment);
            trans.commitNow();
        }

        // Each tab accepts one click per 1000 ms.
        RxView.clicks(mLlLoginTab)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit ->
                        selectLogin()
                );

        RxView.clicks(mLlRegistTab)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit ->
                        selectRegist()
                );


        // The payload is ignored; any value posted to "auth" counts as a completed login.
        LiveDataBus.get().with("auth", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String event) {
                EasyLoginActivity.this.needFinishCurrent = true;
                HomeActivity.open(EasyLoginActivity.this);
            }
        });


        LiveDataBus.get().with(ELiveDataBusKey.WX_SUCCESS.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String event) {
                // Uses BaseActivity's shared loading dialog, including its 10000 ms auto-dismiss
                // when the dialog is first built.
                EasyLoginActivity.this.showLoadingDialog(EasyLoginActivity.this);
            }
        });

        LiveDataBus.get().with(ELiveDataBusKey.WX_FAIL.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String event) {
                ToastUtil.showErrorToast("微信登录失败,请稍后重试");
            }
        });


        // Each keyboard show stores its height under soft_input_height in the EmotionKeyboard
        // preferences, written asynchronously by apply; hiding stores nothing.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                System.out.println("input pannel SoftKeyBoardListener----- show" + height);
                SharedPreferences sharedPreferences = MOEApplication.application.getSharedPreferences("EmotionKeyboard",
                        MODE_PRIVATE);
                sharedPreferences.edit().putInt("soft_input_height", height).apply();
            }

            @Override
            public void keyBoardHide(int height) {
                System.out.println("input pannel SoftKeyBoardListener----- hide" + height);
            }
        });

    }

    /**
     * Returns early when login is already visible; otherwise hides register and shows login in a
     * synchronous commit.
     */
    private void selectLogin() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment fLogin = getSupportFragmentManager().findFragmentByTag("login");
        Fragment fRegist = getSupportFragmentManager().findFragmentByTag("regist");
        // Requires both tagged fragments added in onCreate to be present in the fragment manager.
        if (fLogin.isVisible()) {
            return;
        }

        trans.hide(fRegist);
        trans.show(fLogin);
        trans.commitNow();
    }

    private void selectRegist() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        Fragment fLogin = getSupportFragmentManager().findFragmentByTag("login");
        Fragment fRegist = getSupportFragmentManager().findFragmentByTag("regist");
        // Mirror of selectLogin with the two fragments' roles swapped.
        if (fRegist.isVisible()) {
            return;
        }
        trans.hide(fLogin);
        trans.show(fRegist);
        trans.commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a denial brings the request back each time the screen
        // returns; 101 is the request code.
        if (!EasyPermissions.hasPermissions(this, MConstant.permissions)) {
            EasyPermissions.requestPermissions(this, "请允许应用获取权限", 101, MConstant.permissions);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String openid = intent.getStringExtra("openid");
        // isNotEmpty rejects both null and empty, so an intent without openid changes nothing.
        if (StringUtils.isNotEmpty(openid)) {
            AccountManager.saveWxLoginOpenId(openid);
            AppCache.initClient();
            PushService.loginWxUsr(openid);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop without a prior auth event leaves the screen alive in the back stack.
        if (needFinishCurrent) {
            finish();
        }
    }
}
