/*
 * Builds a user record from the user-info reply, mapping headimg to the avatar and mute equal to 1
 * to muted. It saves the record through MUserService, logs what find returns afterwards, and
 * returns true.
 */
package com.moe.handler.user;

import android.util.Log;

import com.db.model.MUser;
import com.db.service.MUserService;
import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;

/**
 * 接受 用户信息
 */
public class ResUserInfoHandler extends BaseHandler {
    @Override
    public boolean process(Command command) {
        MUser mUser = new MUser();
        mUser.setNickname(command.getStringParam("nickname"));
        mUser.setAvatar(command.getStringParam("headimg"));
        mUser.setMute(command.getIntParam("mute") == 1);
        mUser.setUsername(command.getStringParam("username")); //账号
        MUserService.getInstance().save(mUser);

        Log.i("USER_ME","USER_ME: "+ MUserService.getInstance().find());
        return true;
    }
}
