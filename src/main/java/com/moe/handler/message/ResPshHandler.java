/*
 * Reacts to a server push by queuing a sync task on ClientService rather than reading messages
 * from the push itself; returns true.
 */
package com.moe.handler.message;

import com.moe.core.utils.HLog;
import com.moe.handler.BaseHandler;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;

/**
 * @desc: Res: 服务器推过来的消息, 客户端收到需要去sync
 */
public class ResPshHandler extends BaseHandler {

    @Override
    public boolean process(Command command) {
        HLog.e("msg-recv", " psh -----------");
        ClientService.addSyncTask();
        return true;
    }
}
