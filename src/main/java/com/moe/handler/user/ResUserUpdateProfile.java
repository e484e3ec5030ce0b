/*
 * Handles the profile-update reply. When its result parameter is true, an empty
 * UPDATE_USER_PROFILE event tells listeners to refresh; a false result posts nothing. Returns
 * false in both cases.
 */
package com.moe.handler.user;

import com.moe.handler.BaseHandler;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.Command;

/**
 * 更新
 */
public class ResUserUpdateProfile extends BaseHandler {
    @Override
    public boolean process(Command command) {
        boolean updateResult = command.getBooleanParam("result");
        if(updateResult){
            //通过事件通知界面更新数据
            LiveDataBus.get().with(ELiveDataBusKey.UPDATE_USER_PROFILE.name()).postValue("");
        }
        return false;
    }
}
