/*
 * Sends requests to the server as Commands, mostly built by CommandWrapper, and routes each
 * through the private write method. write tags the command with a pack id, registers a
 * CommandFeature for its reply, sends it over the Netty client and optionally waits. Public
 * request methods differ only in the command, the send path and how long they wait; the two login
 * calls take the connect path and all others the authenticated one. Two background loops share the
 * client. startSync sends queued sync requests while no ten-second lock is held. startPing probes
 * the link every fifteen seconds and disconnects after repeated missed replies.
 */
package com.moe.network;

import android.util.Log;

import com.moe.core.utils.HLog;
import com.moe.network.client.ClientManager;
import com.moe.network.client.NettyClient;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.client.feature.CommandFeatureManager;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.network.utils.LimitQueue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClientService {

    /**
     * Any timeout of 0 or below, such as this one, makes write return the feature at once without
     * waiting for a reply.
     */
    public final static int ASYNC_TIME_OUT = -1;
    /**
     * Default wait for request and reply calls; TIME_OUT_LONG is used by sendMsgV2, addExp and
     * removeExp.
     */
    public final static int TIME_OUT = 6000;
    public final static int TIME_OUT_LONG = 15000;
    /**
     * Time at which the current sync was sent, or 0 when none is pending; read and written from
     * several threads, hence volatile.
     */
    private static volatile long syncLock;
    /**
     * Pending sync requests fed by addSyncTask and drained by the startSync loop, created with a
     * limit of 1.
     */
    private static volatile LimitQueue<Boolean> syncQueue = new LimitQueue<>(1);

    /**
     * Although the feature is discarded, write still blocks the calling thread up to TIME_OUT;
     * getDefaultFriendGroup behaves the same way.
     */
    public static void getHomePage() {
        Command command = new Command("mainPage");
        write(command, TIME_OUT, 2);
    }

    public static CommandFeature getUserProfile(String userId) {
        Command command = CommandWrapper.getUserProfileCommand(userId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    /**
     * Returns the feature straight away, so callers cannot count on it holding a reply yet.
     */
    public static CommandFeature getUserInfo() {
        Command command = CommandWrapper.userInfoCommand();
        HLog.i("send", command.toString());
        return write(command, ASYNC_TIME_OUT, 2);
    }

    public static void updateUserInfo(String nickname, int mute, String headImg, String feedImg, String sign) {
        Command command = CommandWrapper.userUpdateProfileCommand(nickname, mute, headImg, feedImg, sign);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    /**
     * Connect type 1 sends through writeWithConnect, because this runs before the client is
     * authenticated; authWxUser does the same. Neither logs the command.
     */
    public static CommandFeature auth(String userId, String pw) {
        Command command = CommandWrapper.authCommand(userId, pw);
        return write(command, TIME_OUT, 1);
    }

    public static CommandFeature authWxUser(String openId) {
        Command command = CommandWrapper.authWxUserCommand(openId);
        return write(command, TIME_OUT, 1);
    }

    public static void getFriendList() {
        getFriendList(ASYNC_TIME_OUT);
    }

    /**
     * Paged variant; the caller chooses the wait, and any timeout of 0 or below returns
     * immediately.
     */
    public static CommandFeature getFriendListV2(int offset, int limit,  int timeout) {
        Command command = CommandWrapper.friendListCommandV2(offset, limit);
        HLog.i("send", command.toString());
        return write(command, timeout, 2);
    }

    public static CommandFeature getFriendList(int timeout) {
        Command command = CommandWrapper.friendListCommand();
        HLog.i("send", command.toString());
        return write(command, timeout, 2);
    }

    public static CommandFeature addFriend(String userId) {
        Command command = CommandWrapper.friendAddCommand(userId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature allowAddFriend(String userId) {
        Command command = CommandWrapper.friendAllowAddCommand(userId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature friendDelete(String userId){
        Command command = CommandWrapper.friendDeleteCommand(userId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static void sendPersonalStringMsg(String content, String msgId, String toId) {
        Command command = CommandWrapper.textMsg(content, msgId, toId);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    public static void sendPersonalImgMsg(String content, String msgId, String toId) {
        Command command = CommandWrapper.imgMsg(content, msgId, toId);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    public static void sendPersonalVoiceMsg(String content, String msgId, String toId) {
        Command command = CommandWrapper.voiceMsg(content, msgId, toId);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    public static void sendGroupVoiceMsg(String content, String msgId, String toId) {
        Command command = CommandWrapper.voiceGroupMsg(content, msgId, toId);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    /**
     * sendMsgAsync, sendMsgV2 and sendMsgSync build the same command and differ only in wait:
     * none, TIME_OUT_LONG or TIME_OUT.
     */
    public static void sendMsgAsync(String action, String content, String msgId, String toId, int type) {
        Command command = CommandWrapper.sendMsg(action, content, msgId, toId, type);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    public static CommandFeature sendMsgV2(String action, String content, String msgId, String toId, int type) {
        Command command = CommandWrapper.sendMsg(action, content, msgId, toId, type);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT_LONG, 2);
    }

    public static CommandFeature sendMsgSync(String action, String content, String msgId, String toId, int type) {
        Command command = CommandWrapper.sendMsg(action, content, msgId, toId, type);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static void syncFin(Map payload) {
        Command command = CommandWrapper.finCommand(payload);
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }


    public static CommandFeature creatGroupWithName(String roomName) {
        Command command = CommandWrapper.groupCreateCommand(roomName);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature creatGroup() {
        Command command = CommandWrapper.groupCreateCommand();
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature updatePassword(String pw){
        Command command = CommandWrapper.userUpdatePasswordProfileCommand(pw);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    /**
     * Returns the feature without waiting, whereas the personal message senders return nothing.
     */
    public static CommandFeature sendGroupImgMsg(String content, String msgId, String toId) {
        Command command = CommandWrapper.imgGroupMsg(content, msgId, toId);
        HLog.i("send", command.toString());
        return write(command, ASYNC_TIME_OUT, 2);
    }

    public static CommandFeature sendGroupStringMsg(String content, String msgId, String toId) {
        Command command = CommandWrapper.textGroupMsg(content, msgId, toId);
        HLog.i("send", command.toString());
        return write(command, ASYNC_TIME_OUT, 2);
    }

    public static CommandFeature groupAddMember(String roomId, List<String> members){
        Command command = CommandWrapper.groupAddMemberCommand(roomId, members);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupRemoveMember(String roomId, List<String> members){
        Command command = CommandWrapper.groupRemoveMemberCommand(roomId, members);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    /**
     * Like getGroupProfileV2, the wait is left to the caller.
     */
    public static CommandFeature getGroupMembersProfileV2(String roomId, int offset, int limit, int timeout){
        Command command = CommandWrapper.groupMembersProfileV2(roomId, offset, limit);
        HLog.i("send", command.toString());
        return write(command, timeout, 2);
    }

    public static CommandFeature getGroupProfileV2(String roomId, int timeout){
        Command command = CommandWrapper.groupProfileV2Command(roomId);
        HLog.i("send", command.toString());
        return write(command, timeout, 2);
    }

    public static CommandFeature groupMemberBanned(String roomId, String userId, int banned){
        Command command = CommandWrapper.groupMemberBanned(roomId, userId, banned);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupMemberGrade(String roomId, String userId, int grade){
        Command command = CommandWrapper.groupMemberGrade(roomId, userId, grade);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupUpdateProfile(String roomId, String groupName, Integer banned, Integer bannedAddFriend, String groupNotice) {
        Command command = CommandWrapper.groupUpdateProfileCommand(roomId,groupName, banned, bannedAddFriend, groupNotice);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature friendUpdate(String userId, Integer mute, String remarkName){
        Command command = CommandWrapper.friendUpdateCommand(userId, mute, remarkName);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupMemberMute(String roomId, int muteLevel){
        Command command = CommandWrapper.groupMemberMuteCommand(roomId, muteLevel);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupMemberRemarkname(String roomId, String remarkName){
        Command command = CommandWrapper.groupMemberRemarknameCommand(roomId, remarkName);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupDelete(String roomId) {
        Command command = CommandWrapper.groupDeleteCommand(roomId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static CommandFeature groupQuit(String roomId) {
        Command command = CommandWrapper.groupQuitCommand(roomId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    public static void getDefaultFriendGroup() {
        Command command = CommandWrapper.getDefaultFriendGroupCommand();
        HLog.i("send", command.toString());
        write(command, TIME_OUT, 2);
    }

    public static void getFeedList(int offset, String userId) {
        Command feedListCommand = CommandWrapper.getFeedList(offset, userId);
        HLog.i("send", feedListCommand.toString());
        ClientService.write(feedListCommand, ASYNC_TIME_OUT, 2);
    }

    public static void getAllGroup() {
        Command command = CommandWrapper.groupGetGroupsCommandV2();
        HLog.i("send", command.toString());
        write(command, ASYNC_TIME_OUT, 2);
    }

    public static CommandFeature addExp(String exp) {
        Command command = CommandWrapper.addExp(exp);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT_LONG, 2);
    }

    public static CommandFeature removeExp(int expId) {
        Command command = CommandWrapper.removeExp(expId);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT_LONG, 2);
    }

    public static CommandFeature getExpList(int page, int size) {
        Command command = CommandWrapper.expList(page, size);
        HLog.i("send", command.toString());
        return write(command, TIME_OUT, 2);
    }

    /**
     * Queues a request that the startSync loop turns into one sync command once the client is
     * authenticated and unlocked.
     */
    public static void addSyncTask() {
        Log.i("mclient", "增加一个async事件");
        syncQueue.offer(true);
    }

    private static void syncLock() {
        syncLock = System.currentTimeMillis();
    }

    /**
     * A lock set within the last 10000 time units counts as held; after that it is cleared here,
     * so a sync whose unlock never comes stops blocking. With syncLock at 0 the difference is the
     * whole current time, far above 10000, so the lock reads as free. Example: locked at 1000000,
     * a check at 1005000 gives 5000 and stays locked, one at 1011000 unlocks.
     */
    public static boolean isLock() {
        if(System.currentTimeMillis() - syncLock < 10000) {
            return true;
        }
        syncLock = 0;
        return false;
    }

    /**
     * Clears the lock at once so the loop can send the next queued sync without waiting out the
     * ten seconds.
     */
    public static void syncUnlock() {
        syncLock = 0;
    }


    /**
     * Each call starts another endless thread; it polls every 50 ms until the lock is free and the
     * client state is AUTH.
     */
    public static void startSync() {
        Log.i("mclient", "== 启动sync任务 ==");
        new Thread() {
            @Override
            public void run() {
                while (true){
                    if (!isLock() && ClientManager.getClient().getState() == NettyClient.ClientState.AUTH) {
                        // Nothing is sent when the queue yields null.
                        if (syncQueue.takeFirst() != null) {
                            // Locks before writing, so the next pass sees the lock and waits until
                            // syncUnlock or the ten-second expiry.
                            syncLock();
                            write(CommandWrapper.syncCommand(), ASYNC_TIME_OUT, 2);
                        }
                    } else {
                        try {
                            Thread.sleep(50);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Each call starts another endless thread; every pass sleeps 15000 after the probe, whether or
     * not the client was authenticated.
     */
    public static void startPing() {
        Log.i("mclient", "== 启动ping任务 ==");
        new Thread(() -> {
            while (true) {
                NettyClient client = ClientManager.getClient();
                if (client.getState() == NettyClient.ClientState.AUTH) {
                    Command command = CommandWrapper.pingCommand();
                    // Blocks up to 5000 waiting for the reply, so one pass can take about 20
                    // seconds in all.
                    CommandFeature feature = write(command, 5000, 2);
                    // A reply resets the miss count; a missed one adds to it.
                    if (feature.hasResponse()) {
                        client.resetPingTimeOutCount();
                    } else {
                        client.incPingTimeOutCount();
                    }
                    // The disconnect happens once the count passes 3, which is four misses if
                    // nothing resets it in between.
                    if (client.getPingTimeOutCount() > 3) {
                        client.disconnect(true, NettyClient.ClientDisconnectState.CheckPing);
                    }
                }
                try {
                    Thread.sleep(15000);
                }catch (InterruptedException e) {
                }
            }
        }).start();
    }


    /**
     * Shared send path for every request here. The pack id is added only when absent, so a
     * caller-supplied one is kept. The feature is registered with CommandFeatureManager before the
     * bytes go out, so it is already listed when a reply can arrive. Connect type 1 uses
     * writeWithConnect and any other value uses writeWithAuth.
     */
    private static CommandFeature write(Command command, long timeout, int connectType) {
        if (command.getStringParam("packID") == null)
            command.setParam("packID", "and-" + UUID.randomUUID().toString());
        CommandFeature feature = new CommandFeature(command);
        CommandFeatureManager.addCommandFeature(feature);
        if (connectType == 1) {
            ClientManager.getClient().writeWithConnect(command.toJSON());
        } else {
            ClientManager.getClient().writeWithAuth(command.toJSON());
        }
        // Only a positive timeout blocks, through feature.join; otherwise the caller gets the
        // unanswered feature back at once.
        if(timeout > 0) {
            feature.join(timeout);
        }
        return feature;
    }

}
