/*
 * Registers the app's command handlers with HandlerExecutor and passes received commands to it.
 * Registration runs in the static block when this class first loads, so calling execute here
 * guarantees the map is filled. Calling HandlerExecutor directly before this class is loaded finds
 * no handlers. Server replies are registered with addResHandler under res- keys. Push and local
 * actions are registered with addHandler and are matched by their plain action names.
 */
package com.moe.handler;

import android.util.Log;

import com.moe.handler.friend.ResFriendAddHandler;
import com.moe.handler.group.ResGetAllGroupsHandler;
import com.moe.handler.group.ResGroupProfileV2Handler;
import com.moe.handler.local.LocalPullBackMsgHandler;
import com.moe.handler.local.LocalVoiceDownloadHandler;
import com.moe.handler.message.ResMsgHandler;
import com.moe.handler.message.ResPshHandler;
import com.moe.handler.message.ResSyncFinHandler;
import com.moe.handler.message.ResSyncHandler;
import com.moe.handler.user.ResAuthHandler;
import com.moe.handler.user.ResPingAuthHandler;
import com.moe.handler.user.ResUserInfoHandler;
import com.moe.handler.user.ResUserUpdateProfile;
import com.moe.network.utils.Command;

public class HandlerManager {
    public static class Action {
        public static String LOCAL_DOWNLOAD_VOICE_MSG = "local_download_voice_msg";
        public static String LOCAL_SAVE_MSG = "local_save_msg";
        public static String LOCAL_LOAD_ADD_FRIEND = "local_load_add_friend";
        public static String LOCAL_PULL_BACK_MSG = "local_pull_back_msg";
    }


    static {
        //注册认证响应
        HandlerExecutor.addResHandler("auth", new ResAuthHandler());
        //收到消息响应
        HandlerExecutor.addResHandler("msg", new ResMsgHandler());
        // Group messages share the reply handling of direct messages, with each key holding its
        // own ResMsgHandler instance.
        HandlerExecutor.addResHandler("gmsg", new ResMsgHandler());

        //添加好友响应
        HandlerExecutor.addResHandler("friendAdd", new ResFriendAddHandler());

        //同步消息响应
        HandlerExecutor.addResHandler("sync", new ResSyncHandler());
        //同步消息完成响应
        HandlerExecutor.addResHandler("fin", new ResSyncFinHandler());

        //获取用户信息
        HandlerExecutor.addResHandler("userInfo", new ResUserInfoHandler());
        //更新用户信息
        HandlerExecutor.addResHandler("userUpdateProfile", new ResUserUpdateProfile());
        //获取所有群信息
        HandlerExecutor.addResHandler("groupGetGroupsV2", new ResGetAllGroupsHandler());
        //获取群信息
        HandlerExecutor.addResHandler("groupProfileV2", new ResGroupProfileV2Handler());

        //pingPong
        HandlerExecutor.addResHandler("ping", new ResPingAuthHandler());
        //push
        HandlerExecutor.addHandler("psh", new ResPshHandler());
        // 本地下载voice
        HandlerExecutor.addHandler(Action.LOCAL_DOWNLOAD_VOICE_MSG, new LocalVoiceDownloadHandler());
        // 本地pull拉取备份消息
        HandlerExecutor.addHandler(Action.LOCAL_PULL_BACK_MSG,new LocalPullBackMsgHandler());

    }


    /**
     * @param cmd
     * @param async 是否异步
     */
    public static void execute(Command cmd, boolean async) {
        // Every command is logged in full under the tag msg-recv before dispatch, whether or not a
        // handler matches.
        Log.i("msg-recv", cmd.toJSON());
        // Async hands the command to the executor's thread pool and returns at once; otherwise the
        // handler runs on this thread and its boolean result is dropped.
        if (async) {
            HandlerExecutor.executeAsync(cmd);
        } else {
            HandlerExecutor.execute(cmd);
        }
    }


}
