/*
 * Marks a group member as admin when a message announcing it arrives: toId is the group and
 * content is the member id. If that member is stored locally, their grade becomes 2 and a SYSTEM
 * tip naming them is saved and shown; otherwise nothing happens.
 */
package com.moe.handler.message.msg;

import android.util.Log;

import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.model.MessageState;
import com.db.model.MessageType;
import com.db.service.MGroupMemberService;
import com.db.service.MMessageService;
import com.moe.core.utils.HLog;
import com.moe.www.MOEApplication;

import java.util.UUID;

public class AddGroupAdminMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public AddGroupAdminMessageHandler() {
        notifyChatActivity = false;
        updateRoom = false;
    }

    @Override
    public boolean process(MMessage mMessage) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + mMessage);
        String gid = mMessage.getToId();
        String mid = mMessage.getContent();
        MGroupMember gm = MGroupMemberService.getInstance().find(gid, mid);
        if (gm != null) {
            gm.setGrade(2);
            MGroupMemberService.getInstance().save(gm, true);
            MMessage tipMsg = new MMessage();
            tipMsg.setState(MessageState.Complete);
            // Local tips get an id of and- plus a random UUID, so each tip is unique.
            tipMsg.setMid("and-" + UUID.randomUUID().toString());
            tipMsg.setToId(mMessage.getToId());
            tipMsg.setMsgType(MessageType.SYSTEM);
            tipMsg.setFromId(MOEApplication.userInfo.getId());
            tipMsg.setIndexKey(mMessage.getToId());
            tipMsg.setContent(gm.getName() + " 被设置为管理员");
            tipMsg.setMextFromAvatar(gm.getAvatar());
            tipMsg.setMextFromName(mMessage.getMextFromName());
            tipMsg.setTime(System.currentTimeMillis());
            MMessageService.getInstance().save(tipMsg);
            Log.i("RECV_MESSAGE", tipMsg.toString());
            // notifyChatActivity is called directly because the constructor turned off the
            // automatic call in handle; the tip, not the incoming message, is what reaches the
            // open room.
            notifyChatActivity(tipMsg);
        }
        return false;
    }
}
