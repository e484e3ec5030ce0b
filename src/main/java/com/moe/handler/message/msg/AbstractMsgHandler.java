/*
 * Base for the per-type handlers of incoming messages. handle runs a fixed sequence: beforeHandle,
 * the subclass's process, then the chat-view notice and the room update, each of the last two
 * skipped when a subclass constructor clears its flag. notifyChatActivity picks the conversation
 * id, postBus delivers only to the room currently open, and updateRoom saves the room summary
 * built from the message.
 */
package com.moe.handler.message.msg;

import android.text.TextUtils;
import android.util.Log;

import com.db.model.MMessage;
import com.db.model.MRoom;
import com.db.model.MessageType;
import com.db.parser.ModelParser;
import com.db.service.MRoomService;
import com.moe.core.utils.HLog;
import com.moe.network.utils.ListUtils;
import com.moe.www.MOEApplication;
import com.moe.www.dao.MoeRoomDao;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractMsgHandler implements IMsgHandler {

    abstract public boolean process(MMessage mMessage);

    protected boolean notifyChatActivity = true;
    protected boolean updateRoom = true;

    @Override
    public boolean handle(MMessage mMessage) {
        beforeHandle(mMessage);

        process(mMessage);

        if (notifyChatActivity) {
            notifyChatActivity(mMessage);
        }

        if (updateRoom) {
            updateRoom(mMessage);
        }

        // Returns true whatever beforeHandle or process returned; their results don't stop the
        // later steps.
        return true;
    }

    /**
     * Group messages key on toId, the group; a message sent by the current user keys on toId, the
     * peer; any other keys on fromId, the sender. Example: a private message from B to A, received
     * on A's device, posts under B.
     */
    public boolean notifyChatActivity(MMessage mMessage) {
        // 类型 2 为群消息
        if (mMessage.getType() == MessageType.TYPE_GROUP_MESSAGE) {
            postBus(mMessage.getToId(), mMessage);
            System.out.println("dev42 是群的消息");
        } else if (TextUtils.equals(MOEApplication.userInfo.getId(), mMessage.getFromId())) {
            postBus(mMessage.getToId(), mMessage);
            System.out.println("dev42 是自己发的消息");
        } else {
            postBus(mMessage.getFromId(), mMessage);
            System.out.println("dev42 是别人发的消息");
        }
        return true;
    }

    private void postBus(String cid, MMessage mMessage) {
        System.out.println("dev42 postBus currCid: " + cid);
        String currentRoomID = MoeRoomDao.getCurrentRoomID();
        // Messages for any conversation other than the open one are not posted here.
        if (TextUtils.equals(currentRoomID, cid)) {
            Log.i("NOTIFY_RECV_MESSAGE", "post mMessage: " + mMessage);
            EventBus.getDefault().postSticky(ListUtils.toList(new MMessage[]{mMessage}));
        }
    }

    public boolean updateRoom(MMessage mMessage) {
        MRoom result = ModelParser.buildRoom(mMessage);
        // A null room from buildRoom skips the save.
        if (result != null) {
            MRoomService.getInstance().save(result, false);
            HLog.i("RECV_MESSAGE", this.getClass().getName() + "1  : " + mMessage);
            HLog.i("RECV_MESSAGE", this.getClass().getName() + "2  : " + result);
        }
        return true;
    }

    /**
     * 可以过滤掉坏消息或者过期的消息
     */
    public boolean beforeHandle(MMessage mMessage) {
        return true;
    }
}
