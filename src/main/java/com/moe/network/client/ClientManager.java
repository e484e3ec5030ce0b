/*
 * The static block runs once, on first use of the class: it starts ClientService sync and ping,
 * then sets a new ClientListener on the NettyClient singleton. getClient returns that singleton,
 * and calling initClient is enough to trigger the block.
 */
package com.moe.network.client;

import com.moe.network.ClientService;
import com.moe.network.client.lisenter.ClientListener;

public class ClientManager {

    static {
        //开启TCP同步数据
        ClientService.startSync();
        //开启心跳  变成一个线程了
        ClientService.startPing();
        //开启Tcp监听
        ClientListener listener = new ClientListener();
        getClient().setListener(listener);
    }

    public static NettyClient getClient() {
        return NettyClient.instance();
    }
    public static void initClient(){

    }


}
