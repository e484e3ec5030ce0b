/*
 * Turns server payloads into local models and derives the conversation-list row for an incoming
 * message. parseMessage classifies a message against the logged-in user and picks the conversation
 * it is filed under. buildRoom takes that message and loads the stored room, member and group rows
 * through the service singletons. It then updates the unread count, mute flag, title, avatar,
 * preview and mention flag. Both message methods read the current user from the application's
 * global user info, which must be set.
 */
package com.db.parser;

import android.text.TextUtils;

import com.db.model.MFriend;
import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.model.MRoom;
import com.db.model.MessageState;
import com.db.model.MessageType;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MRoomService;
import com.moe.core.utils.MoeInputUtil;
import com.moe.core.utils.SharedPrefUtil;
import com.moe.network.MConstant;
import com.moe.network.utils.Command;
import com.moe.network.utils.JsonUtils;
import com.moe.network.utils.ListUtils;
import com.moe.network.utils.MapUtils;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

public class ModelParser {

    /**
     * Message kinds that add to a room's unread count; video and every other type leave the count
     * unchanged.
     */
    private static List unreadAddType = ListUtils.toList(new Integer[]{
            MessageType.TEXT,
            MessageType.IMAGE,
            MessageType.AUDIO});

    public static MFriend parse(Command command) {
        MFriend friend = new MFriend();
        friend.setFid(command.getStringParam("id"));
        friend.setNickname(command.getStringParam("nickname"));
        friend.setAvatar(command.getStringParam("headimg"));
        friend.setFirstLetter(command.getStringParam("first_py"));
        return friend;
    }

    /**
     * type is 1 (user chat) when cid equals the current user's id, otherwise 2 (group).
     */
    public static MMessage parseMessage(String cid, Map<String, Object> map) {
        MMessage entity = new MMessage();
        entity.setMid(MapUtils.getString(map, "msgid", ""));
        entity.setContent(MapUtils.getString(map, "content", ""));
        entity.setType(MOEApplication.userInfo.getId().equals(cid) ? MessageType.TYPE_USER_MESSAGE : MessageType.TYPE_GROUP_MESSAGE);
        entity.setMsgType(MapUtils.getIntValue(map, "msgtype"));
        entity.setFromId(MapUtils.getString(map, "fromid"));
        entity.setToId(MapUtils.getString(map, "toid"));

        if (entity.getType() == MessageType.TYPE_USER_MESSAGE) {
            if (TextUtils.equals(MOEApplication.userInfo.getId(), entity.getFromId()))
                entity.setIndexKey(entity.getToId());
            else
                entity.setIndexKey(entity.getFromId());
        } else {
            entity.setIndexKey(entity.getToId());
        }

        entity.setState(MessageState.Complete);
        entity.setTime(MapUtils.getLong(map, "created_at"));

        // mext is an optional JSON string with the sender's name and avatar. buildRoom uses these
        // as a one-to-one room's title and avatar, so without mext they stay unset.
        String mext = MapUtils.getString(map, "mext");
        if (StringUtils.isNotEmpty(mext)) {
            Map<String, Object> mextMap = JsonUtils.toMap(mext);
            entity.setMextFromName(MapUtils.getString(mextMap, "name"));
            entity.setMextFromAvatar(MapUtils.getString(mextMap, "head"));
        }
        return entity;
    }

    /**
     * Returns null when a group message's group has no local row. A room found through
     * MRoomService is changed in place rather than copied.
     */
    public static MRoom buildRoom(MMessage message) {
        int makeMute = 0;
        String roomId = null;
        boolean isSelf = false;

        // Mute comes from the current user's own member row in the group and stays 0 when that row
        // is missing.
        if (message.getType() == MessageType.TYPE_GROUP_MESSAGE) {
            roomId = message.getToId();
            MGroupMember userInGroup = MGroupMemberService.getInstance().find(message.getToId(), MOEApplication.userInfo.getId());
            if (userInGroup != null) {
                makeMute = userInGroup.getMute();
            }
        } else {
            if (message.getFromId().equals(MOEApplication.userInfo.getId())) {
                roomId = message.getToId();
                isSelf = true;
            } else {
                roomId = message.getFromId();
            }
        }
        MRoom room = MRoomService.getInstance().find(roomId);
        if (room == null) {
            room = new MRoom();
        }
        int mtype = message.getMsgType();
        if (unreadAddType.contains(mtype)) {
            room.setUnread(room.getUnread() + 1);
            if (isSelf) {
                room.setUnread(0);
            }
        }

        room.setRid(roomId);
        room.setType(message.getType());
        room.setTime(message.getTime());
        room.setMakeMute(makeMute);

        String content = message.getContent();
        boolean containsAtMe = false;
        if (message.getType() == MessageType.TYPE_GROUP_MESSAGE) {
            // Only the first rule match is examined. If it equals the localized at-all pattern,
            // the message id is stored under "@"+roomId and the room is flagged. The same happens
            // if its first '|'-separated part, minus two characters, equals my id while this room
            // is not the open one. Example: a first part "[#u1" gives u1.
            if (content.contains("[#")) {
                Matcher matcher = MoeInputUtil.matchRule(content);
                if (matcher.find()) {
                    String matchRuleStr = matcher.group();
                    if (TextUtils.equals(matchRuleStr, MOEApplication.application.getString(R.string.string_at_all_rule))) {
                        SharedPrefUtil.putString(MOEApplication.application, "at_show_text", "@" + roomId, message.getMid());
                        containsAtMe = true;
                    }
                    String[] matchRuleArray = matchRuleStr.split("\\|");
                    String userIdAtMe = matchRuleArray[0].subSequence(2, matchRuleArray[0].length()).toString();
                    if (TextUtils.equals(MOEApplication.userInfo.getId(), userIdAtMe) && !TextUtils.equals(room.getRid(), MoeRoomDao.getCurrentRoomID())) {
                        SharedPrefUtil.putString(MOEApplication.application, "at_show_text", "@" + roomId, message.getMid());
                        containsAtMe = true;
                    }
                }
            }

            MGroup group = MGroupService.getInstance().find(roomId);
            if (group == null) {
                return null;
            }
            room.setTitle(group.getName());
            room.setAvatar(MConstant.getGroupHeadUrlById(roomId));
        } else {
            room.setTitle(message.getMextFromName());
            room.setAvatar(message.getMextFromAvatar());
        }

        // Text keeps its raw content as the preview, image, audio and video get fixed placeholder
        // labels, and any other type keeps its raw content.
        if (mtype == MessageType.TEXT) {
        } else if (mtype == MessageType.IMAGE) {
            content = "[图片消息]";
        } else if (mtype == MessageType.AUDIO) {
            content = "[语音消息]";
        } else if (mtype == MessageType.VIDEO) {
            content = "[视频消息]";
        }

        room.setIsAt(containsAtMe);
        room.setContent(content);
        return room;
    }
}
