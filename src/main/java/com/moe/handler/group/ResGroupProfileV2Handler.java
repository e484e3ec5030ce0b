/*
 * Saves one group's profile from a server response. After the isOK check, parse reads group and
 * total_count straight from the command, fills an MGroup the same way ResGetAllGroupsHandler.parse
 * does for list entries, and save(mGroup, true) stores it; process returns false on both paths.
 */
package com.moe.handler.group;

import com.db.model.MGroup;
import com.db.service.MGroupService;
import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;

import java.util.Map;

public class ResGroupProfileV2Handler extends BaseHandler {
    @Override
    public boolean process(Command command) {
        if (!isOK(command)) {
            return false;
        }

        MGroup mGroup = parse(command);
        MGroupService.getInstance().save(mGroup, true);
        return false;
    }

    public static MGroup parse(Command cmd) {
        Map map = cmd.getParam("group", Map.class);
        int total_count = cmd.getIntParam("total_count");

        MGroup group = new MGroup();
        group.setTotalCount(total_count);
        group.setId(null);
        group.setLoginUserId(MOEApplication.userInfo.getId());
        group.setGid(MapUtils.getString(map, "id"));
        group.setName(MapUtils.getString(map, "name"));
        group.setAnnouncement(MapUtils.getString(map, "announcement"));
        // As in the list parser, top, bannedAddFriend and banned map to true only for the value 1.
        group.setMakeTop(MapUtils.getIntValue(map, "top") == 1);
        group.setBannedAddFriend(MapUtils.getIntValue(map, "bannedAddFriend") == 1);
        group.setBanned(MapUtils.getInteger(map, "banned") == 1);
        return group;
    }
}
