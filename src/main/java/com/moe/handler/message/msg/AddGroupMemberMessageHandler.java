/*
 * Updates local group membership when members join. The group is looked up and, if missing,
 * fetched through getGroupProfileV2 and looked up again; with no group the message is dropped. The
 * content is JSON carrying total_count and memberMapList. If the current user is among the new
 * members, the whole member list is reloaded; otherwise each new member is saved and gets a SYSTEM
 * join tip shown in the open room, and one member-list UI refresh follows.
 */
package com.moe.handler.message.msg;

import android.util.Log;

import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.model.MessageState;
import com.db.model.MessageType;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.moe.core.utils.HLog;
import com.moe.network.ClientService;
import com.moe.network.utils.JsonUtils;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;
import com.evsarix.GroupMemberProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AddGroupMemberMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public AddGroupMemberMessageHandler() {
        notifyChatActivity = false;
        updateRoom = false;
    }

    @Override
    public boolean process(MMessage mMessage) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + mMessage);
        String gid = mMessage.getToId();
        MGroup group = MGroupService.getInstance().find(gid);
        if (group == null) {
            // 拉群资料 入库
            ClientService.getGroupProfileV2(gid, ClientService.TIME_OUT_LONG);
            group = MGroupService.getInstance().find(gid);
        }

        // 还不存在的的群
        if (group == null) {
            return false;
        }

        // total_count replaces the member count on this in-memory group object.
        Map<String, Object> receMap = JsonUtils.toMap(mMessage.getContent());
        int group_user_count = MapUtils.getIntValue(receMap, "total_count");
        group.setTotalCount(group_user_count);
        List<Map> list = (List<Map>) receMap.get("memberMapList");
        // The map is used only to test whether the current user's id is among the new mids; a
        // repeated mid keeps one entry, while the loop below still walks every list item.
        Map<String, Map> map = new HashMap<>();
        for (Map item : list) {
            String mid = MapUtils.getString(item, "mid");
            map.put(mid, item);
        }
        if (map.containsKey(MOEApplication.userInfo.getId())) {
            // 自己新进群, 拉群最新成员列表
            GroupMemberProvider.LoadGroupMember(group, 2);
        } else {
            // 别人新进群
            for (Map item : list) {
                String id = MapUtils.getString(item, "mid");
                String name = MapUtils.getString(item, "name");
                String head = MapUtils.getString(item, "head");
                MGroupMember gm = new MGroupMember();
                gm.setGrade(MapUtils.getIntValue(item, "grade"));
                gm.setMid(id);
                gm.setName(name);
                gm.setGid(gid);
                gm.setAvatar(head);
                // Each member is saved with save(gm, false) and the single postUI after the loop
                // refreshes once; three joiners give three saves, three tips and one refresh.
                MGroupMemberService.getInstance().save(gm, false);

                MMessage tipMsg = new MMessage();
                tipMsg.setState(MessageState.Complete);
                tipMsg.setMid("and-" + UUID.randomUUID().toString());
                tipMsg.setToId(mMessage.getToId());
                tipMsg.setMsgType(MessageType.SYSTEM);
                tipMsg.setFromId(MOEApplication.userInfo.getId());
                tipMsg.setIndexKey(mMessage.getToId());
                tipMsg.setContent(name + " 加入群组");
                tipMsg.setMextFromAvatar(head);
                tipMsg.setMextFromName(mMessage.getMextFromName());
                tipMsg.setTime(System.currentTimeMillis());
                MMessageService.getInstance().save(tipMsg);
                Log.i("RECV_MESSAGE", tipMsg.toString());
                notifyChatActivity(tipMsg);
            }
            MGroupMemberService.getInstance().postUI(gid, true);
        }
        return false;
    }
}
