// Stand-in for the chat server: the in-memory state (users, friends, groups, mailboxes, stickers)
// and the TCP commands of the app's protocol, as the client's handlers and screens read them.
package chatserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

/**
 * 内存里的全部状态和 TCP 命令处理. 所有修改都在 synchronized(this) 里进行.
 */
class ChatState {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final AttributeKey<String> UID = AttributeKey.valueOf("chatserver.uid");
    private static final int SYNC_BATCH = 100, MAX_EXP = 499;
    static final String DEFAULT_HEAD = "u/default.jpg";

    static class User {
        String id, username, nickname, phone, pwd, openid, headimg = DEFAULT_HEAD;
        int mute = -1;
        /** 好友 id -> 备注 (null 为无备注) */
        Map<String, String> friends = new LinkedHashMap<>();
        /** 待处理的好友请求: 请求人 id -> 附言 */
        Map<String, String> requests = new LinkedHashMap<>();
        /** 信箱: cid -> (序号 -> 消息) */
        Map<String, TreeMap<Long, Map<String, Object>>> mail = new LinkedHashMap<>();
        long seq;
        Map<Integer, String> exps = new LinkedHashMap<>();
    }

    static class Group {
        String id, name, announcement = "", owner;
        int banned = -1, bannedAddFriend = -1;
        Map<String, Member> members = new LinkedHashMap<>();
    }

    static class Member {
        String uid, remarkname;
        int grade, mute = -1, banned;
    }

    /** 已收下的消息, 用于重发去重和撤回. */
    static class Sent {
        String from, to;
        boolean group;
    }

    final File fileDir;
    final HttpApi http;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Sent> sent = new HashMap<>();
    final Map<String, Channel> online = new HashMap<>();
    /** 短信: msgid -> {phone, code}; 以及每个手机号最近的验证码 */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> toPush = new LinkedHashSet<>();
    private long nextUserId = 1000001, nextGroupId = 8000001;
    private int nextExpId = 1;

    ChatState(File fileDir) {
        this.fileDir = fileDir;
        this.http = new HttpApi(this);
    }

    // ---------------------------------------------------------------- TCP

    synchronized void onCommand(Channel ch, Map<String, Object> cmd) {
        String action = str(cmd.get("action"));
        Map<String, Object> p = cmd.get("params") instanceof Map ? (Map<String, Object>) cmd.get("params") : new HashMap<>();
        String packID = str(p.get("packID"));
        String uid = ch.attr(UID).get();
        Map<String, Object> r;
        if ("auth".equals(action)) {
            r = auth(ch, p);
        } else if (uid == null) {
            if (packID != null) {
                Map<String, Object> err = map("code", 401, "msg", "未登录", "packID", packID);
                ChatServer.write(ch, map("action", "err", "params", err));
            }
            return;
        } else {
            try {
                r = dispatch(ch, users.get(uid), action, p);
            } catch (RuntimeException e) {
                System.out.println("[chat-server] " + action + " failed: " + e);
                r = fail("请求有误");
            }
        }
        if (r != null && (packID != null || !r.containsKey("unknown"))) {
            r.remove("unknown");
            Map<String, Object> params = map("action", action, "packID", packID);
            params.putAll(r);
            ChatServer.write(ch, map("action", "res", "params", params));
        }
        flushPush();
    }

    synchronized void offline(Channel ch) {
        String uid = ch.attr(UID).get();
        if (uid != null && online.get(uid) == ch) {
            online.remove(uid);
        }
    }

    private Map<String, Object> dispatch(Channel ch, User me, String action, Map<String, Object> p) {
        switch (String.valueOf(action)) {
            case "ping":
                return ok();
            case "userInfo":
                return map("result", true, "id", me.id, "nickname", me.nickname, "headimg", me.headimg, "mute", me.mute, "username", me.username);
            case "userProfile": {
                User u = findUser(str(p.get("id")));
                if (u == null) {
                    return fail("用户不存在");
                }
                return map("result", true, "id", u.id, "nickname", u.nickname, "headimg", u.headimg, "first_py", letter(u.nickname));
            }
            case "userUpdateProfile":
                if (notEmpty(p.get("nickname"))) {
                    me.nickname = str(p.get("nickname"));
                }
                if (notEmpty(p.get("headimg"))) {
                    me.headimg = str(p.get("headimg"));
                }
                if (p.containsKey("mute")) {
                    me.mute = num(p.get("mute"));
                }
                return ok();
            case "userUpdatePasswordProfile":
                if (!notEmpty(p.get("password"))) {
                    return fail("密码不能为空");
                }
                me.pwd = str(p.get("password"));
                return ok();
            case "sync":
                return sync(ch, me);
            case "fin":
                return fin(me, p);
            case "msg":
            case "gmsg":
                return message(me, "gmsg".equals(action), p);
            case "friendListV2":
                return friendList(me, num(p.get("offset")), num(p.get("limit")));
            case "friendAdd":
                return friendAdd(me, findUser(str(p.get("remote"))), p.containsKey("body") ? str(p.get("body")) : "请求添加好友");
            case "friendAllowAdd":
                return friendAllowAdd(me, users.get(str(p.get("remote"))));
            case "friendDelete": {
                User u = users.get(str(p.get("remote")));
                me.friends.remove(str(p.get("remote")));
                me.requests.remove(str(p.get("remote")));
                if (u != null) {
                    u.friends.remove(me.id);
                    u.requests.remove(me.id);
                }
                return ok();
            }
            case "friendUpdate": {
                String remote = str(p.get("remote"));
                if (!me.friends.containsKey(remote)) {
                    return fail("对方不是你的好友");
                }
                if (p.containsKey("remarkname")) {
                    me.friends.put(remote, notEmpty(p.get("remarkname")) ? str(p.get("remarkname")) : null);
                }
                return ok();
            }
            case "addExp":
                return addExp(me, str(p.get("imgpath")));
            case "removeExp":
                return me.exps.remove(num(p.get("expid"))) != null ? ok() : fail("表情不存在");
            case "expList": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, String> e : me.exps.entrySet()) {
                    list.add(map("id", e.getKey(), "p", e.getValue()));
                }
                return page(list, num(p.get("offset")), p.containsKey("limit") ? num(p.get("limit")) : MAX_EXP);
            }
            case "groupCreate":
                return groupCreate(me, str(p.get("name")));
            case "groupGetGroupsV2": {
                List<Object> list = new ArrayList<>();
                for (Group g : groups.values()) {
                    if (g.members.containsKey(me.id)) {
                        list.add(groupEntry(g));
                    }
                }
                return map("result", true, "list", list);
            }
            default:
                if (String.valueOf(action).startsWith("group")) {
                    return groupAction(me, action, p);
                }
                return map("result", false, "msg", "unknown action: " + action, "unknown", true);
        }
    }

    // ---------------------------------------------------------------- auth, sessions, mailboxes

    private Map<String, Object> auth(Channel ch, Map<String, Object> p) {
        User u;
        if (p.containsKey("openid")) {
            u = null;
            for (User x : users.values()) {
                if (str(p.get("openid")).equals(x.openid)) {
                    u = x;
                }
            }
            if (u == null) {
                u = newUser("微信用户" + nextUserId, null, null);
                u.username = "wx" + u.id;
                u.openid = str(p.get("openid"));
            }
        } else {
            u = findUser(str(p.containsKey("phone") ? p.get("phone") : p.get("id")));
            if (u == null) {
                return map("result", false, "code", 401, "msg", "账号不存在");
            }
            if (u.pwd == null || !u.pwd.equalsIgnoreCase(str(p.get("pwd")))) {
                return map("result", false, "code", 402, "msg", "密码错误");
            }
        }
        String prev = ch.attr(UID).get();
        if (prev != null && online.get(prev) == ch) {
            online.remove(prev);
        }
        ch.attr(UID).set(u.id);
        Channel old = online.put(u.id, ch);
        if (old != null && old != ch) {
            old.attr(UID).set(null);
            old.close();
        }
        return map("result", true, "code", 100, "id", u.id, "msg", "ok");
    }

    User newUser(String nickname, String phone, String pwd) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.username = nickname;
        u.nickname = nickname;
        u.phone = phone;
        u.pwd = pwd;
        users.put(u.id, u);
        return u;
    }

    /** 按 id, 用户名, 手机号查找. */
    User findUser(String key) {
        if (key == null) {
            return null;
        }
        if (users.containsKey(key)) {
            return users.get(key);
        }
        for (User u : users.values()) {
            if (key.equals(u.username)) {
                return u;
            }
        }
        for (User u : users.values()) {
            if (key.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** 放进信箱, 在本条命令回复之后 psh. */
    private void deliver(String uid, String cid, Map<String, Object> msg) {
        User u = users.get(uid);
        u.mail.computeIfAbsent(cid, k -> new TreeMap<>()).put(++u.seq, msg);
        toPush.add(uid);
    }

    private void flushPush() {
        for (String uid : toPush) {
            Channel ch = online.get(uid);
            if (ch != null) {
                ChatServer.write(ch, map("action", "psh", "params", new HashMap<>()));
            }
        }
        toPush.clear();
    }

    private boolean hasMail(User u) {
        for (TreeMap<Long, Map<String, Object>> box : u.mail.values()) {
            if (!box.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> sync(Channel ch, User me) {
        List<String> cids = new ArrayList<>();
        for (Map.Entry<String, TreeMap<Long, Map<String, Object>>> e : me.mail.entrySet()) {
            if (!e.getValue().isEmpty()) {
                cids.add(e.getKey());
            }
        }
        // 按最早的消息排序, 各会话之间保持投递顺序
        cids.sort((a, b) -> Long.compare(me.mail.get(a).firstKey(), me.mail.get(b).firstKey()));
        Map<String, Object> msgs = new LinkedHashMap<>(), lvs = new LinkedHashMap<>();
        for (String cid : cids) {
            List<Object> list = new ArrayList<>();
            long last = 0;
            for (Map.Entry<Long, Map<String, Object>> e : me.mail.get(cid).entrySet()) {
                if (list.size() == SYNC_BATCH) {
                    break;
                }
                list.add(e.getValue());
                last = e.getKey();
            }
            msgs.put(cid, list);
            lvs.put(cid, last);
        }
        // 客户端没有 fin 时 (处理出错), 过一会儿再 psh 一次
        ch.eventLoop().schedule(() -> {
            synchronized (ChatState.this) {
                if (ch.isActive() && online.get(me.id) == ch && hasMail(me)) {
                    ChatServer.write(ch, map("action", "psh", "params", new HashMap<>()));
                }
            }
        }, 15, TimeUnit.SECONDS);
        return map("result", true, "msgs", msgs, "lvs", lvs);
    }

    private Map<String, Object> fin(User me, Map<String, Object> p) {
        if (p.get("lvs") instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) p.get("lvs")).entrySet()) {
                TreeMap<Long, Map<String, Object>> box = me.mail.get(e.getKey());
                if (box != null) {
                    box.headMap((long) Double.parseDouble(String.valueOf(e.getValue())), true).clear();
                }
            }
        }
        if (hasMail(me)) {
            toPush.add(me.id);
        }
        return ok();
    }

    synchronized void clearMessages(String uid) {
        deliver(uid, uid, message("0", uid, "clear", 150, "系统", DEFAULT_HEAD));
        flushPush();
    }

    private static Map<String, Object> message(String from, String to, String content, int type, String name, String head) {
        return message("srv-" + UUID.randomUUID(), from, to, content, type, name, head);
    }

    private static Map<String, Object> message(String msgid, String from, String to, String content, int type, String name, String head) {
        return map("msgid", msgid, "fromid", from, "toid", to, "content", content, "msgtype", type,
                "created_at", System.currentTimeMillis(), "mext", GSON.toJson(map("name", name, "head", head)));
    }

    // ---------------------------------------------------------------- messages

    private Map<String, Object> message(User me, boolean isGroup, Map<String, Object> p) {
        String msgid = str(p.get("msgid")), toid = str(p.get("toid")), content = p.get("content") == null ? "" : str(p.get("content"));
        int type = num(p.get("msgtype"));
        Map<String, Object> r = map("msgid", msgid, "type", type);
        Sent dup = sent.get(msgid);
        if (msgid == null || msgid.isEmpty()) {
            r.putAll(fail("缺少消息 id"));
            return r;
        }
        if (dup != null && me.id.equals(dup.from)) {
            r.put("result", true);
            return r;
        }
        if (type < 1 || type > 4 && type != 7) {
            r.putAll(fail("不支持的消息类型"));
            return r;
        }
        Map<String, Object> res = isGroup ? groupMessage(me, msgid, toid, content, type) : userMessage(me, msgid, toid, content, type);
        if (Boolean.TRUE.equals(res.get("result"))) {
            Sent s = new Sent();
            s.from = me.id;
            s.to = toid;
            s.group = isGroup;
            sent.put(msgid, s);
        }
        r.putAll(res);
        return r;
    }

    private Map<String, Object> userMessage(User me, String msgid, String toid, String content, int type) {
        User to = users.get(toid);
        if (to == null || !me.friends.containsKey(toid) || !to.friends.containsKey(me.id)) {
            return fail("对方不是你的好友");
        }
        if (type == 7) {
            Sent target = sent.get(content);
            if (target == null || target.group || !me.id.equals(target.from) || !toid.equals(target.to)) {
                return fail("无法撤回这条消息");
            }
        }
        deliver(toid, toid, message(msgid, me.id, toid, content, type, me.nickname, me.headimg));
        return ok();
    }

    private Map<String, Object> groupMessage(User me, String msgid, String gid, String content, int type) {
        Group g = groups.get(gid);
        if (g == null) {
            return fail("群组不存在");
        }
        Member m = g.members.get(me.id);
        if (m == null) {
            return fail("你不是群成员");
        }
        if (type == 7) {
            Sent target = sent.get(content);
            if (target == null || !target.group || !gid.equals(target.to)) {
                return fail("无法撤回这条消息");
            }
            Member author = g.members.get(target.from);
            boolean allowed = me.id.equals(target.from) || m.grade == 1 || m.grade == 2 && (author == null || author.grade == 0);
            if (!allowed) {
                return fail("没有权限撤回这条消息");
            }
        } else if (m.banned == 1) {
            return fail("你已被禁言");
        } else if (g.banned == 1 && m.grade == 0) {
            return fail("全员禁言中");
        }
        Map<String, Object> msg = message(msgid, me.id, gid, content, type, name(m), me.headimg);
        for (String uid : g.members.keySet()) {
            if (!uid.equals(me.id)) {
                deliver(uid, gid, msg);
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- friends, stickers

    private Map<String, Object> friendList(User me, int offset, int limit) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : me.friends.entrySet()) {
            User f = users.get(e.getKey());
            list.add(map("f", f.id, "n", f.nickname, "h", f.headimg, "l", letter(f.nickname), "r", e.getValue()));
        }
        return page(list, offset, limit <= 0 ? 500 : limit);
    }

    private Map<String, Object> friendAdd(User me, User to, String body) {
        if (to == null) {
            return fail("用户不存在");
        }
        if (to == me) {
            return fail("不能添加自己为好友");
        }
        if (me.friends.containsKey(to.id)) {
            return fail("对方已经是你的好友");
        }
        to.requests.put(me.id, body);
        deliver(to.id, to.id, message(me.id, to.id, body, 11, me.nickname, me.headimg));
        return map("result", true, "msg", "已发送");
    }

    private Map<String, Object> friendAllowAdd(User me, User from) {
        if (from == null) {
            return fail("用户不存在");
        }
        if (me.friends.containsKey(from.id) && from.friends.containsKey(me.id)) {
            me.requests.remove(from.id);
            return ok();
        }
        if (!me.requests.containsKey(from.id)) {
            return fail("没有这个好友请求");
        }
        me.requests.remove(from.id);
        from.requests.remove(me.id);
        me.friends.putIfAbsent(from.id, null);
        from.friends.putIfAbsent(me.id, null);
        deliver(from.id, from.id, message(me.id, from.id, "我通过了你的好友请求", 12, me.nickname, me.headimg));
        return ok();
    }

    private Map<String, Object> addExp(User me, String path) {
        if (!notEmpty(path)) {
            return fail("表情路径为空");
        }
        if (me.exps.size() >= MAX_EXP) {
            return fail("表情数量已满");
        }
        int id = nextExpId++;
        me.exps.put(id, path);
        return map("result", true, "exp", map("id", id, "p", path));
    }

    // ---------------------------------------------------------------- groups

    private Map<String, Object> groupCreate(User me, String name) {
        Group g = new Group();
        g.id = String.valueOf(nextGroupId++);
        g.name = notEmpty(name) ? name : "群聊";
        g.owner = me.id;
        Member m = new Member();
        m.uid = me.id;
        m.grade = 1;
        g.members.put(me.id, m);
        groups.put(g.id, g);
        return map("result", true, "groupid", g.id);
    }

    private Map<String, Object> groupAction(User me, String action, Map<String, Object> p) {
        String gid = str(p.get("groupid"));
        Group g = groups.get(gid);
        if (g == null) {
            return fail("群组不存在");
        }
        Member m = g.members.get(me.id);
        if (m == null) {
            return fail("你不是群成员");
        }
        switch (action) {
            case "groupProfileV2":
                return map("result", true, "group", groupRecord(g), "total_count", g.members.size());
            case "groupMembersProfileV2": {
                List<Object> list = new ArrayList<>();
                for (Member x : g.members.values()) {
                    list.add(memberRecord(x));
                }
                Map<String, Object> r = page(list, num(p.get("offset")), p.containsKey("limit") ? num(p.get("limit")) : 1000);
                r.put("members", r.remove("list"));
                r.put("groupid", g.id);
                return r;
            }
            case "groupMemberMute":
                m.mute = num(p.get("mute"));
                return ok();
            case "groupMemberRemarkname":
                m.remarkname = notEmpty(p.get("group_remarkname")) ? str(p.get("group_remarkname")) : null;
                return ok();
            case "groupQuit": {
                if (m.grade == 1) {
                    return fail("群主不能退出群组, 请解散群组");
                }
                removeMembers(me, g, Collections.singletonList(me.id), false);
                return ok();
            }
            case "groupDelete":
                if (m.grade != 1) {
                    return fail("只有群主可以解散群组");
                }
                groups.remove(gid);
                for (String uid : g.members.keySet()) {
                    users.get(uid).mail.remove(gid);
                    if (!uid.equals(me.id)) {
                        deliver(uid, uid, message(me.id, uid, gid, 14, name(m), me.headimg));
                    }
                }
                return ok();
            default:
                break;
        }
        if (m.grade == 0) {
            return fail("没有权限");
        }
        switch (action) {
            case "groupAddMember":
                return addMembers(me, g, (Collection<Object>) p.get("members"));
            case "groupRemoveMember": {
                List<String> ids = new ArrayList<>();
                for (Object o : (Collection<Object>) p.get("members")) {
                    Member x = g.members.get(str(o));
                    if (x == null) {
                        continue;
                    }
                    if (x.grade == 1 || x == m || m.grade == 2 && x.grade != 0) {
                        return fail("没有权限");
                    }
                    ids.add(x.uid);
                }
                removeMembers(me, g, ids, true);
                return ok();
            }
            case "groupUpdateProfile":
                if (notEmpty(p.get("name"))) {
                    g.name = str(p.get("name"));
                }
                if (p.containsKey("banned")) {
                    g.banned = num(p.get("banned"));
                }
                if (p.containsKey("bannedAddFriend")) {
                    g.bannedAddFriend = num(p.get("bannedAddFriend"));
                }
                if (p.containsKey("announcement")) {
                    g.announcement = str(p.get("announcement"));
                }
                String content = GSON.toJson(map("group", groupRecord(g), "total_count", g.members.size()));
                toGroup(g, message(me.id, g.id, content, 120, name(m), me.headimg), null);
                return ok();
            case "groupMemberGrade": {
                Member x = g.members.get(str(p.get("remote")));
                int grade = num(p.get("grade"));
                if (m.grade != 1) {
                    return fail("只有群主可以设置管理员");
                }
                if (x == null || x.grade == 1 || grade != 0 && grade != 2) {
                    return fail("无法设置这个成员");
                }
                x.grade = grade;
                toGroup(g, message(me.id, g.id, x.uid, grade == 2 ? 111 : 112, name(m), me.headimg), null);
                return ok();
            }
            case "groupMemberBanned": {
                Member x = g.members.get(str(p.get("remote")));
                if (x == null || x.grade == 1 || x == m || m.grade == 2 && x.grade != 0) {
                    return fail("没有权限");
                }
                x.banned = num(p.get("banned")) == 1 ? 1 : 0;
                return ok();
            }
            default:
                return map("result", false, "msg", "unknown action: " + action, "unknown", true);
        }
    }

    private Map<String, Object> addMembers(User me, Group g, Collection<Object> ids) {
        List<Object> added = new ArrayList<>();
        for (Object o : ids) {
            User u = users.get(str(o));
            if (u == null || g.members.containsKey(u.id)) {
                continue;
            }
            Member x = new Member();
            x.uid = u.id;
            g.members.put(u.id, x);
            added.add(memberRecord(x));
        }
        if (added.isEmpty()) {
            return ok();
        }
        // 新成员先拿到群资料, 再收到 101
        Map<String, Object> profile = map("action", "groupProfileV2", "result", true, "group", groupRecord(g), "total_count", g.members.size());
        for (Object o : added) {
            Channel ch = online.get(str(((Map<String, Object>) o).get("mid")));
            if (ch != null) {
                ChatServer.write(ch, map("action", "res", "params", profile));
            }
        }
        String content = GSON.toJson(map("total_count", g.members.size(), "memberMapList", added));
        toGroup(g, message(me.id, g.id, content, 101, name(g.members.get(me.id)), me.headimg), null);
        return ok();
    }

    /** 移出成员: 102 发给留下的和被移出的人; 被踢的人另收 14. */
    private void removeMembers(User me, Group g, List<String> ids, boolean kicked) {
        String name = name(g.members.get(me.id));
        Set<String> notify = new LinkedHashSet<>(g.members.keySet());
        if (!kicked) {
            notify.removeAll(ids);
        }
        for (String id : ids) {
            g.members.remove(id);
            users.get(id).mail.remove(g.id);
        }
        String content = GSON.toJson(map("memberList", ids, "total_count", g.members.size()));
        Map<String, Object> msg = message(me.id, g.id, content, 102, name, me.headimg);
        for (String uid : notify) {
            deliver(uid, g.id, msg);
        }
        if (kicked) {
            for (String id : ids) {
                deliver(id, id, message(me.id, id, g.id, 14, name, me.headimg));
            }
        }
    }

    private void toGroup(Group g, Map<String, Object> msg, String except) {
        for (String uid : g.members.keySet()) {
            if (!uid.equals(except)) {
                deliver(uid, g.id, msg);
            }
        }
    }

    private Map<String, Object> groupRecord(Group g) {
        return map("id", g.id, "name", g.name, "announcement", g.announcement, "top", 0,
                "bannedAddFriend", g.bannedAddFriend, "banned", g.banned);
    }

    private Map<String, Object> groupEntry(Group g) {
        return map("group", groupRecord(g), "total_count", g.members.size());
    }

    private Map<String, Object> memberRecord(Member x) {
        return map("mid", x.uid, "name", name(x), "head", users.get(x.uid).headimg, "grade", x.grade, "mute", x.mute);
    }

    /** 群里显示的名字: 群昵称, 没有时用昵称. */
    private String name(Member x) {
        return x.remarkname != null ? x.remarkname : users.get(x.uid).nickname;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok() {
        return map("result", true, "msg", "ok");
    }

    static Map<String, Object> fail(String msg) {
        return map("result", false, "msg", msg);
    }

    private static Map<String, Object> page(List<Object> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return map("result", true, "list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, limit)))));
    }

    /** Gson 把数字读成 Double: "12.0" 还原成 "12". */
    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return o == null ? null : String.valueOf(o);
    }

    static int num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return o == null || String.valueOf(o).isEmpty() ? 0 : (int) Double.parseDouble(String.valueOf(o));
    }

    static boolean notEmpty(Object o) {
        return o != null && !String.valueOf(o).isEmpty();
    }

    /** 昵称首字母 (汉字取拼音), 其它为 "#". */
    static String letter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        char c = name.charAt(0);
        char f = Character.toUpperCase(Pinyin.isChinese(c) ? Pinyin.toPinyin(c).charAt(0) : c);
        return f >= 'A' && f <= 'Z' ? String.valueOf(f) : "#";
    }
}
