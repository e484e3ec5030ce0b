/*
 * Removes a group the current user is no longer in; the message content is the group id. If that
 * group is the room currently open, an OUT_GROUP event carrying the id is posted first. Then the
 * group, its messages and its room are deleted locally, and process returns false.
 */
package com.moe.handler.message.msg;

import android.text.TextUtils;

import com.db.model.MMessage;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.moe.core.utils.HLog;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.dao.MoeRoomDao;

/**
 * 清理解散的群聊
 */
public class RemoveGroupMemberSelfMessageHandler extends AbstractMsgHandler implements IMsgHandler {
    public RemoveGroupMemberSelfMessageHandler() {
        this.notifyChatActivity = false;
        this.updateRoom = false;
    }

    @Override
    public boolean process(MMessage message) {
        //删除群聊
        HLog.i("RECV_MESSAGE", "type 14 处理删除库操作 " + this.getClass().getName() + ": " + message);

        String id = message.getContent();

        System.out.println(" room id = " + MoeRoomDao.getCurrentRoomID());

        // TextUtils.equals counts two nulls as equal, so a null content with no open room still
        // posts the event.
        if(TextUtils.equals(MoeRoomDao.getCurrentRoomID(), id)){
            LiveDataBus.get().with(ELiveDataBusKey.OUT_GROUP.name()).postValue(id);
        }

        MGroupService.getInstance().delete(id, true);

        MMessageService.getInstance().deleteMessageListById(id);
        MRoomService.getInstance().delete(id, true);

        return false;
    }
}
