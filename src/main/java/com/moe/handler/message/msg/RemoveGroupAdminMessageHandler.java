/*
 * Demotes a group admin on notice. The message's toId names the group and its content names the
 * user. When that member is stored, its grade is set to GROUP_GRADE_MEMBER and saved. A member not
 * found locally is left alone, and process returns false.
 */
package com.moe.handler.message.msg;

import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.service.MGroupMemberService;
import com.moe.core.utils.HLog;
import com.moe.network.MConstant;

/**
 * 缩管理员
 */
public class RemoveGroupAdminMessageHandler extends AbstractMsgHandler implements IMsgHandler {
    
    public RemoveGroupAdminMessageHandler() {
        this.notifyChatActivity = false;
        this.updateRoom = false;
    }

    @Override
    public boolean process(MMessage message) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + message);

        String roomId = message.getToId();
        String userId = message.getContent();

        // Looked up by group and user together; null when this device holds no record of that
        // member.
        MGroupMember mGroupMember = MGroupMemberService.getInstance().find(roomId, userId);
        if (mGroupMember != null) {
            mGroupMember.setGrade(MConstant.GROUP_GRADE_MEMBER);//降为 普通成员
            MGroupMemberService.getInstance().save(mGroupMember, true);
        }
        return false;
    }
}
