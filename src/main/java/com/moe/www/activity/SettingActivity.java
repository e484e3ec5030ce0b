/*
 * Settings page with logout and password-reset actions, exposed as public methods that take the
 * clicked View. Logout clears this device's JPush notifications and alias, disconnects the Netty
 * client in Logout state, and posts on the LOGOUT LiveDataBus key. The page finishes itself in
 * onStop, so it does not stay in the back stack once hidden.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.client.NettyClient;
import com.moe.www.R;

public class SettingActivity extends BaseActivity {

    public static void open(Context context) {
        final Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("设置");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    public void onLogout(View v) {
        // Clears the notifications already shown before the push alias is removed.
        JPushInterface.clearAllNotifications(this);
        JPushInterface.deleteAlias(this, 0);
        // The Logout state tells NettyClient why it is disconnecting; false is passed as the first
        // flag.
        NettyClient.instance().disconnect(false, NettyClient.ClientDisconnectState.Logout);
        // The payload is an empty string; observers of this key react to the post itself.
        LiveDataBus.get().with(ELiveDataBusKey.LOGOUT.name()).postValue("");
    }

    @Override
    protected void moreClick(View v) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Because the page finishes whenever it stops, opening ResetPasswordActivity from
        // onResetPW also closes it. Going back from that page does not return here.
        finish();
    }

    public void onResetPW(View v) {
        ResetPasswordActivity.start(this);
    }

}
