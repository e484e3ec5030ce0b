/*
 * Logs in again after a connection succeeds. It uses the stored wx open id when one exists, and
 * otherwise the current user's id with the stored password.
 */
package com.moe.network.client.lisenter;

import android.text.TextUtils;
import android.util.Log;

import com.moe.network.AccountManager;
import com.moe.network.ClientService;
import com.moe.network.bean.UserInfoBean;
import com.moe.www.MOEApplication;
import com.moe.www.PushService;

public class ClientListener implements IClientListener
{

    @Override
    public void connectSuccess()
    {
        UserInfoBean user = MOEApplication.userInfo;
        String pwd = AccountManager.getPW();
        // user.getId() runs on both paths, so MOEApplication.userInfo must already be set.
        String id = user.getId();

        String wxOpenId = AccountManager.getWxLoginOpenId();
        if (!TextUtils.isEmpty(wxOpenId)) {
            PushService.loginWxUsr(wxOpenId);
        } else {
            ClientService.auth(id, pwd);
        }

        Log.i("mclient", "retry login: id: " + id);

    }

}
