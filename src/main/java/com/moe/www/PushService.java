/*
 * Two static login paths, by password and by WeChat, that store credentials and then force
 * NettyClient to reconnect so that authentication happens on the new connection.
 */
package com.moe.www;

import android.util.Log;

import com.moe.network.AccountManager;
import com.moe.network.ClientService;
import com.moe.network.client.ClientManager;
import com.moe.network.client.NettyClient;

/**
 * 登录入口: 保存账号信息, 让 NettyClient 重新连接;
 * 连接成功后 ClientListener.connectSuccess 读取这里保存的账号去认证。
 */
public class PushService {

    /**
     * 账号(id 或手机号) + md5 密码登录
     */
    public static void login(String idOrPhone, String md5Password) {
        Log.i("mclient", "push service login: " + idOrPhone);
        // The shared userInfo id is overwritten before the reconnect, so the connect handler picks
        // up the new account.
        MOEApplication.userInfo.setId(idOrPhone);
        AccountManager.savePW(md5Password, 1);
        // 账号密码登录时不再使用旧的微信登录信息
        AccountManager.saveWxLoginOpenId("");
        // 断开旧连接并允许连接, NettyClient 线程随后连接并认证
        ClientManager.getClient().disconnect(true, NettyClient.ClientDisconnectState.PushService);
    }

    /**
     * 微信 openId 登录
     */
    public static void loginWxUsr(String openId) {
        Log.i("mclient", "push service wx login");
        NettyClient client = ClientManager.getClient();
        // When already connected, the openId goes straight to authWxUser and is not saved.
        // Otherwise it is saved, and the disconnect triggers a reconnect that uses it.
        if (client.getState() == NettyClient.ClientState.CONNECT) {
            // 已建立连接(connectSuccess 中), 直接认证
            ClientService.authWxUser(openId);
        } else {
            AccountManager.saveWxLoginOpenId(openId);
            client.disconnect(true, NettyClient.ClientDisconnectState.PushService);
        }
    }
}
