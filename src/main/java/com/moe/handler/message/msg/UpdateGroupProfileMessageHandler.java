/*
 * Applies a group profile change to the stored group named by toId, and skips groups not stored
 * locally. The content is JSON with total_count at the top level and the group fields under
 * "group". The name, announcement, headcount and three switches are overwritten and saved. A
 * GROUP_DETAIL_RESPONSE event carrying roomId is then posted for listeners. Returns false.
 */
package com.moe.handler.message.msg;

import com.db.model.MGroup;
import com.db.model.MMessage;
import com.db.service.MGroupService;
import com.moe.core.utils.HLog;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.Command;
import com.moe.network.utils.JsonUtils;
import com.moe.network.utils.MapUtils;

import java.util.Map;

/**
 * 更新群资料  成员变化
 */
public class UpdateGroupProfileMessageHandler extends AbstractMsgHandler implements IMsgHandler {
    public UpdateGroupProfileMessageHandler() {
        this.notifyChatActivity = false;
        this.updateRoom = false;
    }

    @Override
    public boolean process(MMessage message) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + message);

        String roomId = message.getToId();
        MGroup mGroup = MGroupService.getInstance().find(roomId);
        if (mGroup == null) {
            return false;
        }

        Map<String, Object> map = JsonUtils.toMap(message.getContent());
        Map groupMap = MapUtils.getMap(map, "group");
        // total_count sits beside "group" in the JSON, not inside it.
        int totalCount = MapUtils.getIntValue(map, "total_count");

        mGroup.setTotalCount(totalCount);
        mGroup.setName(MapUtils.getString(groupMap, "name"));

        // These switches arrive as integers, and only exactly 1 turns one on; 0 or any other value
        // turns it off.
        mGroup.setBanned(MapUtils.getIntValue(groupMap, "banned") == 1);
        mGroup.setBannedAddFriend(MapUtils.getIntValue(groupMap, "bannedAddFriend") == 1);

        mGroup.setAnnouncement(MapUtils.getString(groupMap, "announcement"));

        // The "top" key is stored as makeTop.
        mGroup.setMakeTop(MapUtils.getIntValue(groupMap, "top") == 1);

        MGroupService.getInstance().save(mGroup, true);
        LiveDataBus.get().with(ELiveDataBusKey.GROUP_DETAIL_RESPONSE.name()).postValue(new Command().setParam("roomId", roomId));

        return false;
    }
}
