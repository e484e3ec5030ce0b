/*
 * Sends a chat message to a private or group room. sendMessage first builds the record in the
 * Sending state and saves it, and posts it to the open room's view through a sticky EventBus
 * event. It then starts two independent worker tasks with no order between them. One sends with a
 * bounded number of tries and marks the record Error if none succeeds. The other creates or
 * updates the room's title, avatar, preview text and time. getShowText supplies that preview,
 * replacing media payloads with placeholder labels.
 */
package com.evsarix;

import android.text.TextUtils;
import android.util.Log;

import com.bean.IDGenerate;
import com.db.model.MFriend;
import com.db.model.MGroup;
import com.db.model.MMessage;
import com.db.model.MRoom;
import com.db.model.MUser;
import com.db.model.MessageState;
import com.db.model.MessageType;
import com.db.service.MFriendService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.db.service.MUserService;
import com.moe.core.utils.ThreadUtils;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.utils.ListUtils;
import com.moe.www.MOEApplication;
import com.moe.www.dao.MoeRoomDao;

import org.greenrobot.eventbus.EventBus;

// 用来处理 发送消息时需要的一些数据处理逻辑
public class MessageSendProvider {
    /**
     * Number of send attempts. A 500 ms pause follows every failed attempt, the last one included,
     * so a full failure makes three calls and sleeps about 1.5 s.
     */
    public static final int RetryTimes = 3;

    public static void sendMessage(String roomID, int roomType, String content, int type) {
        Log.i("SEND_MSG", "sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;

        // 房间类型为私聊时按好友消息发送，否则按群消息发送
        MUser userInfo =  MUserService.getInstance().find();
        boolean isFriend = roomType == MoeRoomDao.ROOM_TYPE_PERSONAL;
        // This locally generated id is both the mid sent to the server and the key for every later
        // find, so the retry and failure checks read back this same row.
        String messageID = IDGenerate.create();
        MMessage message = new MMessage();
        message.setState(MessageState.Sending);
        message.setFromId(MOEApplication.userInfo.getId());
        message.setMid(messageID);
        message.setToId(roomID);
        message.setIndexKey(roomID);
        message.setContent(content);
        message.setType(isFriend ? MessageType.TYPE_USER_MESSAGE : MessageType.TYPE_GROUP_MESSAGE);
        message.setMsgType(type);
        message.setTime(System.currentTimeMillis());
        message.setMextFromAvatar(userInfo.getAvatar());
        message.setMextFromName(userInfo.getNickname());


        Log.i("SEND_MSG", "开始入库  sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
        // 插库
        MMessageService.getInstance().save(message);
        Log.i("SEND_MSG", "开始通知界面刷新  sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
        // 通知界面刷新
        if (MoeRoomDao.getCurrentRoomID().equals(roomID)) {
            EventBus.getDefault().postSticky(ListUtils.toList(new MMessage[]{message}));
        }

        //开始发消息
        ThreadUtils.execute(() -> {
            Log.i("SEND_MSG", "开始网络请求  sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
            for (int i = 0; i < RetryTimes; i++) {
                Log.i("SEND_MSG", "开始发送，当前次数: " + (i + 1) + "   sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;

                // 如果 DB已经发送成功，则不再重试
                MMessage stored = MMessageService.getInstance().find(messageID);
                // A row already marked Complete stops the loop before any further send, so a
                // message is not sent again once it is recorded as delivered.
                if (stored != null && stored.getState() == MessageState.Complete) return;

                // The command is "msg" for a private room and "gmsg" for a group. Success means
                // only that a response arrived, and this path leaves the stored state as it is.
                if (ClientService.sendMsgV2(isFriend ? "msg" : "gmsg", content, message.getMid(), roomID, type).hasResponse()) {
                    Log.i("SEND_MSG", "消息发送成功，跳出  sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;

                    return;
                }
                ThreadUtils.sleep(500L);
                Log.i("SEND_MSG", "消息发送失败，开始重试 sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
            }

            //彻底发送失败
            MMessage failed = MMessageService.getInstance().find(messageID);
            // The row is read again so that a completion recorded during the retries is not
            // overwritten with Error.
            if (failed != null && failed.getState() != MessageState.Complete) {
                Log.i("SEND_MSG", "消息发送彻底失败，设置失败状态 sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
                failed.setState(MessageState.Error);
                MMessageService.getInstance().save(failed);
                if (TextUtils.equals(MoeRoomDao.getCurrentRoomID(), failed.getToId())) {
                    //当前View 通知
                    Log.i("SEND_MSG", "消息发送彻底失败，通知界面 sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
                    EventBus.getDefault().postSticky(ListUtils.toList(new MMessage[]{failed}));
                }
            }
        });

        // Missing rooms are created with the given id and type. If the friend or group cannot be
        // found, the task returns before saving, so no room is written, not even a new one.
        ThreadUtils.execute(() -> {
            Log.i("SEND_MSG", "异步构建Room sendMessage; roomID: " + roomID + ", roomType: " + roomType + ", content: " + content + ", messageType: " +  type) ;
            MRoom room = MRoomService.getInstance().find(roomID);
            if (room == null) {
                room = new MRoom();
                room.setRid(roomID);
                room.setType(roomType);
            }

            if (isFriend) { //好友
                MFriend friend = MFriendService.getInstance().find(roomID);
                if (friend != null) {
                    room.setTitle(friend.getNickname());
                    room.setAvatar(MConstant.getUserHeadUrl(friend.getAvatar()));
                } else {
                    return ;
                }
            } else {
                MGroup group = MGroupService.getInstance().find(roomID);
                if (group == null) return;
                room.setTitle(group.getName());
                room.setAvatar(MConstant.getGroupHeadUrlById(roomID));
            }

            // 更新 未读，@，时间，内容
            if (TextUtils.equals(MoeRoomDao.getCurrentRoomID(), roomID)) {
                // While the user is viewing this room, its @ flag and unread count are cleared
                // instead of being kept.
                room.setIsAt(false);
                room.setUnread(0);
            }
            // The preview uses getShowText, so a media message shows a label instead of its raw
            // content.
            room.setContent(MessageSendProvider.getShowText(message));
            room.setTime(System.currentTimeMillis());
            MRoomService.getInstance().save(room, true);
        });
    }

    /**
     * Only the IMAGE, AUDIO and VIDEO message types are replaced with a fixed label; any other
     * type returns the content unchanged. For example, a message whose msgType is IMAGE and whose
     * content is a file path returns "[图片消息]".
     */
    public static String getShowText(MMessage message){
        String msg = message.getContent();
        int type = message.getMsgType();
        if (type == MessageType.IMAGE) {
            msg = "[图片消息]";
        } else if (type == MessageType.AUDIO) {
            msg = "[语音消息]";
        } else if (type == MessageType.VIDEO) {
            msg = "[视频消息]";
        }
        return msg;
    }
}
