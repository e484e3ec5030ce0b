/*
 * Static factory for the outgoing Commands the client builds: each method creates a Command whose
 * action names the server operation and fills its params map from the arguments, with no network
 * I/O. Optional arguments are left out of params rather than sent as defaults, by rules that
 * differ per method: empty strings or zero in userUpdateProfileCommand, null in
 * groupUpdateProfileCommand and friendUpdateCommand. Message sends go through sendMsg, which
 * serializes a Message bean and copies its fields into params.
 */
package com.moe.network.utils;

import android.text.TextUtils;

import com.moe.network.model.Message;
import com.moe.www.MOEApplication;
import com.moe.www.R;

import java.util.List;
import java.util.Map;

public class CommandWrapper {

    // authenticate

    public static Command authCommand(String id, String pwd) {

        // Eleven digits, starting with 1 then 3 to 9: "13812345678" is sent under "phone", while
        // "1036536" stays under "id".
        String regex = "^1[3-9]\\d{9}$";

        String idKey= "id";

        // id must be non-null, as matches is called on it directly.
        if(id.matches(regex)){
            idKey= "phone";
        }else{
            idKey = "id";
        }

        // setParam returns the same Command, so the params chain onto one object; clientVersion is
        // 2 here but 1 in authWxUserCommand.
        return new Command("auth").setParam(idKey, id).setParam("pwd", pwd).setParam("clientVersion", 2);
    }

    // authenticate wx.
    public static Command authWxUserCommand(String openid) {
        // Same "auth" action as authCommand, identified by openid alone with no password.
        return new Command("auth").setParam("openid", openid).setParam("clientVersion", 1);
    }

    /**
     * success command.
     *
     * @return command
     */
    public static Command sucCommand(int code, String msg) {

        return new Command("suc").setParam("code", code).setParam("msg", msg);
    }

    /**
     * error command.
     */
    public static Command errCommand(int code, String msg) {

        // Same shape as sucCommand, code plus msg, differing only in action.
        return new Command("err").setParam("code", code).setParam("msg", msg);
    }

    /**
     * result command.
     */
    public static Command resCommand(String action, boolean result) {

        // The "action" param is separate from the Command's own action, which is always "res"
        // here.
        return new Command("res").setParam("action", action).setParam("result",
                result);
    }

    public static Command pshCommand() {
        return new Command("psh");
    }

    /**
     * Builds a "msg" with flat from, to, body and type params, unlike textMsg and its siblings,
     * which fill params through sendMsg instead.
     */
    public static Command msgCommand(String from, String to, String body, int type) {
        Command command = new Command("msg");
        command.setParam("type", type);
        command.setParam("to", to);
        command.setParam("from", from);
        command.setParam("body", body);

        return command;
    }

    // user.

    public static Command getUserProfileCommand(String id) {
        Command command = new Command("userProfile");
        command.setParam("id", id);
        return command;
    }

    /**
     * Fixed sample profile update with no arguments; unlike userUpdateProfileCommand, nothing is
     * filtered.
     */
    public static Command testUserUpdateProfileCommand() {
        Command command = new Command("userUpdateProfile");
        command.setParam("nickname", "张三");
        command.setParam("mute", -1);
        command.setParam("feedimg", "feedimg222");
        command.setParam("headimg", "headimg333");
        return command;
    }

    public static Command userUpdateProfileCommand(String nickname, int mute, String headImg, String feedImg, String sign) {
        Command command = new Command("userUpdateProfile");

        // Empty and null strings are both omitted, so a field cannot be set to empty through this
        // method.
        if (!TextUtils.isEmpty(nickname)) {
            command.setParam("nickname", nickname);
        }
        // A mute of 0 is treated as absent and omitted, so 0 itself can never be sent through this
        // method; -1 or 1 are sent.
        if (mute != 0) {
            command.setParam("mute", mute);
        }
        if (!TextUtils.isEmpty(feedImg)) {
            command.setParam("feedimg", feedImg);
        }
        if (!TextUtils.isEmpty(headImg)) {
            command.setParam("headimg", headImg);
        }
        if (!TextUtils.isEmpty(sign)) {
            command.setParam("sign", sign);
        }

        // May return a Command with no params at all when every argument is empty or zero.
        return command;
    }

    public static Command userUpdatePasswordProfileCommand(String password) {
        Command command = new Command("userUpdatePasswordProfile");
        command.setParam("password", password);
        return command;
    }

    // friend

    public static Command testFriendAddCommand() {
        // Sample request to a fixed remote id, with no body param, unlike friendAddCommand.
        Command command = new Command("friendAdd");
        command.setParam("remote", "1036536");
        return command;
    }

    public static Command testFriendAllowAddCommand() {
        Command command = new Command("friendAllowAdd");
        command.setParam("remote", "1094199");
        return command;
    }

    public static Command friendDeleteCommand(String remote) {
        Command command = new Command("friendDelete");
        command.setParam("remote", remote);
        return command;
    }


    /**
     * Paged variant: offset and limit go in as Integer params, while friendListCommand sends no
     * paging.
     */
    public static Command friendListCommandV2(int offset, int limit) {
        Command command = new Command("friendListV2");
        command.setParam("offset", offset);
        command.setParam("limit", limit);
        return command;
    }

    public static Command friendListCommand() {
        return new Command("friendList");
    }

    // group
    public static Command groupCreateCommand() {
        // The default name comes from the app's string resources, so MOEApplication.application
        // must already be set.
        return groupCreateCommand(MOEApplication.application.getResources().getString(R.string.default_group_name));
    }

    public static Command groupCreateCommand(String name) {
        Command command = new Command("groupCreate");
        command.setParam("name", name);
        return command;
    }



    public static Command groupProfileV2Command(String groupId) {
        Command command = new Command("groupProfileV2");
        command.setParam("groupid", groupId);
        return command;
    }

    public static Command groupProfileCommand(String groupId) {
        Command command = new Command("groupProfile");
        command.setParam("groupid", groupId);
        return command;
    }

    public static Command groupMembersProfileV2(String groupId, int offset, int limit) {
        Command command = new Command("groupMembersProfileV2");
        command.setParam("groupid", groupId);
        command.setParam("offset", offset);
        command.setParam("limit", limit);
        return command;
    }

    /**
     * groupid is always set, and only null arguments are omitted, so an empty name or announcement
     * is still sent, unlike in userUpdateProfileCommand.
     */
    public static Command groupUpdateProfileCommand(String groupId, String name, Integer banned, Integer bannedAddFriend, String announcement) {
        Command command = new Command("groupUpdateProfile");
        command.setParam("groupid", groupId);
        if (name != null) {
            command.setParam("name", name);
        }
        if (banned != null) {
            command.setParam("banned", banned);
        }
        if (bannedAddFriend != null) {
            command.setParam("bannedAddFriend", bannedAddFriend);
        }
        if (announcement!=null) {
            command.setParam("announcement", announcement);
        }
        return command;
    }

    public static Command groupAddMemberCommand(String groupId, List<String> member) {
        Command command = new Command("groupAddMember");
        command.setParam("groupid", groupId);
        // The List itself is stored, not copied, so changing it before the command is serialized
        // changes what is sent.
        command.setParam("members", member);
        return command;
    }

    public static Command groupRemoveMemberCommand(String groupId, List<String> member) {
        Command command = new Command("groupRemoveMember");
        command.setParam("groupid", groupId);
        command.setParam("members", member);
        return command;
    }

    /**
     * Only groupid and mute are sent; no member id is included, unlike groupMemberBanned, which
     * names a remote.
     */
    public static Command groupMemberMuteCommand(String groupId, int mute) {
        Command command = new Command("groupMemberMute");
        command.setParam("groupid", groupId);
        command.setParam("mute", mute);
        return command;
    }

    public static Command groupMemberRemarknameCommand(String groupId, String remarkName) {
        Command command = new Command("groupMemberRemarkname");
        command.setParam("groupid", groupId);
        // The param key is "group_remarkname", not "remarkname" as in friendUpdateCommand.
        command.setParam("group_remarkname", remarkName);
        return command;
    }

    public static Command groupDeleteCommand(String groupId) {
        Command command = new Command("groupDelete");
        command.setParam("groupid", groupId);
        return command;
    }

    public static Command groupQuitCommand(String groupId) {
        Command command = new Command("groupQuit");
        command.setParam("groupid", groupId);
        return command;
    }

    public static Command getDefaultFriendGroupCommand() {
        return new Command("getDefaultFriendGroup");
    }

    public static Command groupGetGroupsCommandV2() {
        return new Command("groupGetGroupsV2");
    }

    public static Command groupGetGroupsCommand() {
        return new Command("groupGetGroups");
    }

    /**
     * Same action and params as groupMembersProfileV2(String, int, int); only the argument order
     * differs.
     */
    public static Command groupMembersProfileV2(int offset, String groupId, int limit) {
        Command command = new Command("groupMembersProfileV2");
        command.setParam("offset", offset);
        command.setParam("groupid", groupId);
        command.setParam("limit", limit);
        return command;
    }

    public static Command syncCommand() {
        return new Command("sync");
    }

    public static Command finCommand(Map lvs) {
        Command command = new Command("fin");
        // The map is stored as it is under "lvs"; its contents are not checked.
        command.setParam("lvs", lvs);
        return command;
    }

    /**
     * Bare action with an empty params map; toJSON still serializes the empty map.
     */
    public static Command pingCommand() {
        return new Command("ping");
    }

    public static Command friendAddCommand(String remote) {
        // Delegates with a fixed default request body.
        return friendAddCommand(remote, "请求添加好友");
    }

    public static Command friendAddCommand(String remote, String body) {
        Command command = new Command("friendAdd");
        command.setParam("remote", remote);
        command.setParam("body", body);
        return command;
    }

    public static Command friendAllowAddCommand(String remote) {
        Command command = new Command("friendAllowAdd");
        command.setParam("remote", remote);
        return command;
    }

    /**
     * remote is always set, while mute and remarkname are added only when non-null, so an empty
     * remarkname is still sent.
     */
    public static Command friendUpdateCommand(String remote, Integer mute, String remarkname) {
        Command command = new Command("friendUpdate");
        command.setParam("remote", remote);
        if (mute != null) {
            command.setParam("mute", mute);
        }
        if (remarkname != null) {
            command.setParam("remarkname", remarkname);
        }
        return command;
    }

    /**
     * Message types used by these wrappers are 1 text, 2 image and 3 voice; the group variants use
     * action "gmsg" and the others "msg".
     */
    public static Command textMsg(String content, String msgId, String id) {
        return sendMsg("msg", content, msgId, id, 1);
    }

    public static Command voiceMsg(String content, String msgId, String id) {
        return sendMsg("msg", content, msgId, id, 3);
    }


    /**
     * 发送voice组消息.
     *
     * @param content 消息主体
     * @param msgId   消息id
     * @param groupId 群id
     * @return Command
     */
    public static Command voiceGroupMsg(String content, String msgId, String groupId) {
        return sendMsg("gmsg", content, msgId, groupId, 3);
    }

    /**
     * The Message bean is turned into JSON and then into a map, and setParams clears any existing
     * params before copying, so the command carries only the bean's fields.
     */
    public static Command sendMsg(String action, String content, String msgId, String id, int msgtype) {
        Command command = new Command(action);
        Message msg = new Message();
        msg.setContent(content);
        msg.setMsgid(msgId);
        msg.setToid(id);
        msg.setMsgtype(msgtype);
        command.setParams(JsonUtils.toMap(JsonUtils.toJSON(msg)));
        return command;
    }


    public static Command textGroupMsg(String content, String msgId, String id) {
        return sendMsg("gmsg", content, msgId, id, 1);
    }

    public static Command imgMsg(String content, String msgId, String id) {
        return sendMsg("msg", content, msgId, id, 2);
    }

    public static Command imgGroupMsg(String content, String msgId, String groupId) {
        return sendMsg("gmsg", content, msgId, groupId, 2);
    }

    public static Command userInfoCommand() {
        return new Command("userInfo");
    }

    /**
     * offset and remote are both sent, with no limit param, unlike the other paged requests.
     */
    public static Command getFeedList(int offset, String remote) {
        Command command = new Command("feedlist");
        command.setParam("offset", offset);
        command.setParam("remote", remote);
        return command;
    }

    public static Command groupMemberBanned(String groupId, String remote, int banned) {
        Command command = new Command("groupMemberBanned");
        command.setParam("groupid", groupId);
        command.setParam("remote", remote);
        command.setParam("banned", banned);
        return command;
    }

    /**
     * grade is sent as given; no range is checked here.
     */
    public static Command groupMemberGrade(String groupId, String remote, int grade) {
        Command command = new Command("groupMemberGrade");
        command.setParam("groupid", groupId);
        command.setParam("remote", remote);
        command.setParam("grade", grade);
        return command;
    }

    public static Command addExp(String imgPath) {
        Command command = new Command("addExp");
        command.setParam("imgpath", imgPath);
        return command;
    }

    /**
     * The expression is named by a numeric id under "expid", while addExp sends an image path.
     */
    public static Command removeExp(int expId) {
        Command command = new Command("removeExp");
        command.setParam("expid", expId);
        return command;
    }
    
    /**
     * Paged by offset and limit, like friendListCommandV2.
     */
    public static Command expList(int offset,int limit){
    	Command command=new Command("expList");
    	command.setParam("offset", offset);
    	command.setParam("limit",limit);
    	return command;
    }
}
