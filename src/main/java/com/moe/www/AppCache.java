/*
 * Static entry point that starts the network client through ClientManager.initClient.
 */
package com.moe.www;

import com.moe.network.client.ClientManager;

/**
 * 登录前启动连接服务(同步、心跳任务和 TCP 监听)
 */
public class AppCache {

    public static void initClient() {
        ClientManager.initClient();
    }
}
