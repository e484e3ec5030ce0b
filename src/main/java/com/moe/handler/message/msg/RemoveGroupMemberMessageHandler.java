/*
 * Applies a member-kick notice to local group data. The group comes from toId and is fetched from
 * the server once if it is missing. The content is JSON with memberList, the removed user ids, and
 * total_count. If the current user is in the list, the whole group and all its member rows are
 * deleted. Otherwise only the listed members and their group messages are removed, and the stored
 * headcount is replaced. Returns false on every path.
 */
package com.moe.handler.message.msg;

import com.db.model.MGroup;
import com.db.model.MMessage;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.moe.core.utils.HLog;
import com.moe.network.ClientService;
import com.moe.network.utils.JsonUtils;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;

import java.util.List;
import java.util.Map;

/**
 * 踢人
 */
public class RemoveGroupMemberMessageHandler extends AbstractMsgHandler implements IMsgHandler {
    public RemoveGroupMemberMessageHandler() {
        this.notifyChatActivity = false;
        this.updateRoom = false;
    }

    @Override
    public boolean process(MMessage message) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + message);

        String groupId = message.getToId();

        MGroup mGroup = MGroupService.getInstance().find(groupId);
        if (mGroup == null) {
            //本地没有群数据，从服务器拉取
            ClientService.getGroupProfileV2(groupId, ClientService.TIME_OUT_LONG);
            mGroup = MGroupService.getInstance().find(groupId);
        }
        if (mGroup == null) {
            return false;
        }

        //content 包含了被删除的用户列表 memberList 和群的人目前数量 total_count
        Map<String, Object> map = JsonUtils.toMap(message.getContent());
        List<String> memberList = (List<String>) map.get("memberList");


        //自己人被踢
        for (String id : memberList) {
            // Checked before any member deletion, so that when the current user is kicked the
            // group is removed as a whole instead of having members trimmed from it.
            if (MOEApplication.userInfo.getId().equals(id)) {
                //自己受到踢出，删除涉及的群聊表和用户表数据
                MGroupService.getInstance().delete(groupId, true);
                MGroupMemberService.getInstance().deleteAll(groupId, true);
                return false;
            }
        }

        MGroupMemberService.getInstance().delete(groupId, true, memberList);
        MMessageService.getInstance().deleteGroupMessageById(groupId, memberList);

        //群信息中记录的群总人数变化
        int totalCount = MapUtils.getIntValue(map, "total_count");
        mGroup.setTotalCount(totalCount);
        MGroupService.getInstance().save(mGroup, true);

        //非自己被踢
        return false;
    }
}
