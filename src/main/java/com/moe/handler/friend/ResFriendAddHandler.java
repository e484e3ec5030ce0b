/*
 * Turns the server's friend-add response into a LiveDataBus event: a true result posts an empty
 * string on the success key, otherwise the server's msg text goes on the error key.
 */
package com.moe.handler.friend;

import com.moe.handler.BaseHandler;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.Command;

public class ResFriendAddHandler extends BaseHandler {
    @Override
    public boolean process(Command cmd) {
        if (cmd.getBooleanParam("result")) {
            LiveDataBus.get().with(ELiveDataBusKey.SUCC_FRIEND_ADD.name()).postValue("");
        } else {
            LiveDataBus.get().with(ELiveDataBusKey.ERR_FRIEND_ADD.name()).postValue(cmd.getStringParam("msg"));
        }

        return true;
    }
}
