/*
 * Stores the full group list the server returns for the signed-in user. process stops at the isOK
 * check, parses each entry of the command's list into an MGroup, starts an async member load for
 * each group, then writes the whole batch with one updateAll call; it returns false on both paths.
 */
package com.moe.handler.group;

import com.db.model.MGroup;
import com.db.service.MGroupService;
import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;
import com.evsarix.GroupMemberProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务器回应当前用户的所有群
 */
public class ResGetAllGroupsHandler extends BaseHandler {
    @Override
    public boolean process(Command command) {
        if (!isOK(command)) {
            return false;
        }

        List<MGroup> list = new ArrayList<>();
        List<Map> groups = command.getParam("list", List.class);
        for (Map map: groups) {
            MGroup mGroup = parse(map);
            list.add(mGroup);
            GroupMemberProvider.LoadGroupMemberAsync(mGroup, 1);
        }
        MGroupService.getInstance().updateAll(list);
        return false;
    }

    /**
     * Each list entry nests the group fields under group, with total_count beside it; id is
     * cleared, gid carries the server's group id and the row is tagged with the current user's id.
     */
    public static MGroup parse(Map<String, Map<String, Object>> groupMap) {
        Map map = (Map) MapUtils.getObject(groupMap, "group");
        int total_count = MapUtils.getIntValue(groupMap, "total_count");

        MGroup group = new MGroup();
        group.setTotalCount(total_count);
        group.setId(null);
        group.setLoginUserId(MOEApplication.userInfo.getId());
        group.setGid(MapUtils.getString(map, "id"));
        group.setName(MapUtils.getString(map, "name"));
        group.setAnnouncement(MapUtils.getString(map, "announcement"));
        // top, bannedAddFriend and banned count as true only when equal to 1; 0, 2 or any other
        // number gives false.
        group.setMakeTop(MapUtils.getIntValue(map, "top") == 1);
        group.setBannedAddFriend(MapUtils.getIntValue(map, "bannedAddFriend") == 1);
        group.setBanned(MapUtils.getInteger(map, "banned") == 1);
        return group;
    }
}
