/*
 * Handles the server's reply to a login request. On CODE_100 it saves the user id, marks the
 * client authenticated and able to reconnect, starts loading user data, caches a login marker and
 * posts the reply's JSON on the "auth" key. Any other code disconnects, blanks the saved password
 * and posts the message under LOGOUT when HomeActivity is live, or under "login-402" otherwise.
 * After success, a background task pages through the friend list 500 at a time and saves it in one
 * batch. Group, sync, message-check and exp requests start alongside that task.
 */
package com.moe.handler.user;

import android.util.Log;

import com.db.model.MFriend;
import com.db.service.MFriendService;
import com.moe.core.utils.ACache;
import com.moe.core.utils.ExpManager;
import com.moe.core.utils.MLog;
import com.moe.core.utils.ThreadUtils;
import com.moe.handler.BaseHandler;
import com.moe.handler.message.msg.CheckMsgRunnable;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.ClientManager;
import com.moe.network.client.NettyClient;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;
import com.moe.www.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 返回 登陆信息
 */
public class ResAuthHandler extends BaseHandler {
    public static String URL_REQUEST_ID;
    @Override
    public boolean process(Command command) {
        int code = command.getIntParam("code");
        MLog.e("登录返回 - >" + code);
        Log.i("mclient", "res auth: code: "+code+"  command  : "+command.toString());
        if (code == MConstant.CODE_100) {
            //登录授权成功
            AccountManager.saveUserId(command.getStringParam("id"));
            // The client is switched to AUTH and allowed to reconnect before loadUserInfo issues
            // its requests.
            ClientManager.getClient().setState(NettyClient.ClientState.AUTH);
            ClientManager.getClient().setCanConnect(true);
            loadUserInfo();

            ACache.get(MOEApplication.application).put("login","login_success", 5);

            LiveDataBus.get().with("auth").postValue(command.toJSON());

        } else {
            //登录授权失败
            ClientManager.getClient().disconnect(false, NettyClient.ClientDisconnectState.ResAuth);

            // Overwrites the stored password with an empty string after a rejected login.
            AccountManager.savePW("", 5);

            // A non-null HomeActivity.homeActivity decides between the LOGOUT channel and the
            // "login-402" channel.
            if(HomeActivity.homeActivity!=null){
                LiveDataBus.get().with(ELiveDataBusKey.LOGOUT.name()).postValue(command.getStringParam("msg"));

            }else {
                LiveDataBus.get().with("login-402").postValue(command.getStringParam("msg"));
            }

        }
        // Returns true for both success and failure.
        return true;
    }



    /**
     * 登录授权成功后, 加载用户信息,好友列表,群组列表
     */
    private void loadUserInfo() {
        //用户信息
        ClientService.getUserInfo();

        //好友列表 分页批次加载  耗时
        ThreadUtils.execute(() -> {
            // Friends from all pages are collected here and saved once after the last page, so
            // none reach the database until paging ends.
            List<MFriend> friendList = new ArrayList<>();
            int page = 0;
            int limit = 500;
            while (true) {
                try {
                    // The offset is page * limit; for example, page 2 asks for entries starting at
                    // 1000.
                    CommandFeature commandFeature = ClientService.getFriendListV2(page * limit, limit, ClientService.TIME_OUT_LONG);
                    //没有响应或失败时重新请求当前页
                    if (!commandFeature.hasResponse()) {
                        // With no response, the same page is requested again at once, with no
                        // delay.
                        continue;
                    }
                    Command res = commandFeature.getResponse();
                    boolean result = res.getBooleanParam("result");
                    if (!result) {
                        // A reply whose result is false waits one second before the same page is
                        // requested again.
                        ThreadUtils.sleep(1000);
                        continue;
                    }
                    List<Map> list = res.getParam("list", List.class);
                    for (Map map : list) {
                        MFriend friend = parse(map);
                        // Each friend row records the id of the user who is logged in.
                        friend.setLoginUserId(MOEApplication.userInfo.getId()); //设置归当前用户
                        friendList.add(friend);
                    }
                    int size = list.size();
                    // A short page ends paging. With limit 500, a full page of 500 moves to the
                    // next offset and 499 or fewer stops. Exactly 1000 friends therefore take a
                    // third request that returns an empty list.
                    if (size < limit) {
                        break;
                    } else {
                        page += 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception sleeps one second and then retries the current page.
                    ThreadUtils.sleep(1000);
                    continue;
                }

            }
            System.out.println("friendList - > "+friendList.size());
            long start = System.currentTimeMillis();
            // Saves every collected friend in one call; the prints around it log the count and how
            // long the save took.
            MFriendService.getInstance().saveAll(friendList);
            System.out.println("ceshi333 2: " + (System.currentTimeMillis() - start));
        });
        //群列表
        ClientService.getAllGroup();
        ClientService.addSyncTask();

        new Thread(new CheckMsgRunnable()).start();

        ExpManager.requestExpList();
    }






    /**
     * 处理好友
     */
    public static MFriend parse(Map<String,Object> map){
        // Maps a friend entry's short keys: f to fid, n to nickname, h to avatar, l to first
        // letter and r to alias. All other MFriend fields stay unset.
        MFriend mFriend = new MFriend();
        mFriend.setFid(MapUtils.getString(map, "f"));
        mFriend.setNickname(MapUtils.getString(map, "n"));
        mFriend.setAvatar(MapUtils.getString(map, "h"));
        mFriend.setFirstLetter(MapUtils.getString(map, "l"));
        mFriend.setAlias(MapUtils.getString(map, "r")); //好友的备注名称
        return mFriend;
    }

}
