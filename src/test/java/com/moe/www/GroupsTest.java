/*
 * Exercises group features end to end under Robolectric: the app, logged in as ann, drives its
 * real screens while two Peer clients, bob and cat, act as other users against the server. Results
 * are checked in the local group, member, room and message stores, in what the peers sync, and in
 * server replies to peer commands. Each test logs in afresh and creates both peers, and tearDown
 * closes them. Server events reach the app asynchronously, so most checks poll with
 * AppRunner.waitFor for up to 20 s. The helpers open the chat, info and member screens, space
 * group creations, make friends, press views by their text and read a peer's pending messages as
 * msgtype:content lines.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Switch;

import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.moe.network.ClientService;
import com.moe.network.client.ClientManager;
import com.moe.network.client.NettyClient;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.www.activity.CreatGroupWithNameActivity;
import com.moe.www.activity.GroupChatActivity;
import com.moe.www.activity.GroupListActivity;
import com.moe.www.activity.GroupMemberListActivity;
import com.moe.www.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Groups: create, list, info screen, members, roles, switches, edits, quit/dissolve, server events. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * User id of the logged-in app user, used as a member id in lookups and server commands.
     */
    private String a;
    /**
     * Peers for bob and cat; their id names them in member lookups and their received list holds
     * commands pushed to them.
     */
    private Peer b, c;

    @Before
    public void setUp() throws Exception {
        // prepare runs before the login and before the peers are created.
        AppRunner.prepare();
        a = AppRunner.login("ann");
        b = Peer.create("bob");
        c = Peer.create("cat");
    }

    @After
    public void tearDown() throws Exception {
        // Closes both peer connections so the next test creates its own.
        b.close();
        c.close();
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void createGroupWithName() throws Exception {
        Activity chat = createGroup("Alpha");
        assertEquals(GroupChatActivity.class, chat.getClass());
        String gid = chat.getIntent().getStringExtra("group_id");
        assertEquals("Alpha", MGroupService.getInstance().find(gid).getName());
        // The creator's member row has grade 1; in this class grade 2 follows the admin action and
        // 0 a demotion.
        assertEquals(1, MGroupMemberService.getInstance().find(gid, a).getGrade());
        assertTrue(AppRunner.texts(chat).contains("Alpha"));
    }

    @Test
    public void groupListShowsMyGroups() throws Exception {
        createGroup("Alpha");
        createGroup("Beta");
        Activity list = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class));
        // Rows are read only after an explicit layout, which binds the list at a fixed size.
        layout(list);
        List<String> shown = AppRunner.texts(list);
        // Besides both names, the list shows a count line for the two groups.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Alpha", "Beta", "2个群聊")));
        click(list, "Beta");
        Activity chat = AppRunner.next(list);
        assertEquals(GroupChatActivity.class, chat.getClass());
        assertEquals("Beta", MGroupService.getInstance().find(chat.getIntent().getStringExtra("group_id")).getName());
    }

    @Test
    public void addMembersFromFriends() throws Exception {
        // B and C are befriended first so they can be picked in the add screen.
        befriend(b, c);
        Activity chat = createGroup("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        // Grid item type 3 is the add icon.
        clickGridIcon(detail, 3);
        Activity add = AppRunner.next(detail);
        layout(add);
        click(add, nick(b));
        click(add, nick(c));
        // The title's right-hand button submits the picks, and the screen is already finishing
        // when the click returns.
        add.findViewById(R.id.tv_title_more).performClick();
        assertTrue(add.isFinishing());
        // Each join leaves a local message ending in the join text; two such lines mean both joins
        // arrived, after which the store holds 3 members, A included.
        AppRunner.waitFor("join lines", 20000, () -> joinLines(gid).size() == 2);
        assertEquals(3, MGroupMemberService.getInstance().findAll(gid).size());
        // B and C get the group and the members who joined
        for (Peer p : new Peer[]{b, c}) {
            // Each peer got a pushed groupProfileV2 command naming the group and a synced message
            // of type 101.
            assertTrue(has(p.received, "groupProfileV2", gid));
            assertTrue(sync(p).contains("101:"));
        }
    }

    /** After a search, the full list reuses the row of a friend one could pick for one already in the group: a tap there picks nobody. */
    @Test
    public void memberRowAfterASearchPicksNobody() throws Exception {
        befriend(b, c);
        Activity chat = createGroup("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        // B joins through the API, not the screen, so the add screen lists B as already in the
        // group.
        assertTrue(ClientService.groupAddMember(gid, Arrays.asList(b.id)).getResponse().getBooleanParam("result"));
        AppRunner.waitFor("member", 20000, () -> MGroupMemberService.getInstance().find(gid, b.id) != null);
        Activity detail = detail(chat);
        clickGridIcon(detail, 3);
        Activity add = AppRunner.next(detail);
        EditText search = add.findViewById(R.id.edit_search_friend);
        // Searching for C and then clearing the search shows the full list right after a filtered
        // one.
        search.setText(nick(c));
        layout(add);
        search.setText("");
        layout(add);
        View row = AppRunner.withText(add.getWindow().getDecorView(), nick(b));
        // Climbs from the name text up to the row container, whose click handler is the one under
        // test.
        while (row.getId() != R.id.ll_root_contact_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRunner.idle();
        // The picked-users strip stays empty: the tap on B picked nobody.
        assertEquals(0, ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_group_users)).getAdapter().getItemCount());
    }

    @Test
    public void infoScreenShowsGroup() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        List<String> shown = AppRunner.texts(detail);
        // As creator, A sees the member count 3 in the title, the group id and the dissolve entry,
        // and not the quit entry.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("聊天信息(3)", "Alpha", gid, nick(b), nick(c), "解散群聊")));
        assertFalse(shown.contains("删除并退出"));
    }

    @Test
    public void removeMembers() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        // Grid item type 4 is the remove icon.
        clickGridIcon(detail, 4);
        Activity del = AppRunner.next(detail);
        layout(del);
        click(del, nick(c));
        del.findViewById(R.id.tv_title_more).performClick();
        // Waits for C's member row to be gone locally, then for the info title to drop to 2.
        AppRunner.waitFor("C removed", 20000, () -> MGroupMemberService.getInstance().find(gid, c.id) == null);
        AppRunner.waitFor("count", 20000, () -> AppRunner.texts(detail).contains("聊天信息(2)"));
        // C sees a type 14 message naming the group, the same type the peers get when a group is
        // dissolved below.
        assertTrue(sync(c).contains("14:" + gid));
    }

    @Test
    public void manageMember() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity list = memberList(chat);
        // Long-pressing B's row opens the member menu; the admin entry sets B's grade to 2, and B
        // syncs a 111 line with its own id.
        press(list.getWindow().getDecorView(), nick(b), true);
        dialogClick("设置管理员");
        assertEquals(2, MGroupMemberService.getInstance().find(gid, b.id).getGrade());
        assertTrue(sync(b).contains("111:" + b.id));
        press(list.getWindow().getDecorView(), nick(c), true);
        // After the mute entry, the server refuses C's group message and returns the muted reason.
        dialogClick("禁言用户");
        Command sent = c.send(CommandWrapper.textGroupMsg("hi", "m-" + System.nanoTime(), gid));
        assertFalse(sent.getBooleanParam("result"));
        assertEquals("你已被禁言", sent.getStringParam("msg"));
        press(list.getWindow().getDecorView(), nick(c), true);
        // The kick entry removes C from the local member store.
        dialogClick("踢出群");
        AppRunner.waitFor("C kicked", 20000, () -> MGroupMemberService.getInstance().find(gid, c.id) == null);
    }

    /** A chat with a friend opened from the group's screens moves the open room; the member list still follows its group. */
    @Test
    public void membersFollowTheirGroupWhileAnotherRoomIsOpen() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        // Opening a personal chat with B from the info screen moves the app's open room away from
        // the group.
        com.moe.www.activity.PersonalChatActivity.open(detail, b.id, com.moe.www.dao.MoeRoomDao.ROOM_TYPE_PERSONAL);
        AppRunner.next(detail);
        detail.findViewById(R.id.tv_all_group_members).performClick();
        Activity list = AppRunner.next(detail);
        // C quits by itself; the member list opened from the group's info screen must still drop
        // C.
        c.send(CommandWrapper.groupQuitCommand(gid));
        AppRunner.waitFor("C leaves the list", 20000, () -> {
            layout(list);
            return !AppRunner.texts(list).contains(nick(c));
        });
        // adding C back goes to this group too
        layout(detail);
        // The add icon is looked up again on the info screen after its fresh layout, and the picks
        // must land in this group, not the open personal room.
        clickGridIcon(detail, 3);
        Activity add = AppRunner.next(detail);
        layout(add);
        click(add, nick(c));
        add.findViewById(R.id.tv_title_more).performClick();
        AppRunner.waitFor("C back", 20000, () -> MGroupMemberService.getInstance().find(gid, c.id) != null);
    }

    /** A removal the server refuses (the member was made an admin meanwhile) shows its reason and lifts the loading dialog. */
    @Test
    public void refusedRemovalShowsTheReason() throws Exception {
        // B owns this group, adds A and C, and makes A an admin with grade 2 so A can reach the
        // remove screen.
        String gid = b.send(CommandWrapper.groupCreateCommand("Bee")).getStringParam("groupid");
        b.send(CommandWrapper.groupAddMemberCommand(gid, Arrays.asList(a, c.id)));
        b.send(CommandWrapper.groupMemberGrade(gid, a, 2));
        AppRunner.waitFor("admin", 20000, () -> MGroupMemberService.getInstance().find(gid, c.id) != null
                && MGroupMemberService.getInstance().find(gid, a).getGrade() == 2);
        Activity detail = detail(openChat(gid));
        clickGridIcon(detail, 4);
        Activity del = AppRunner.next(detail);
        layout(del);
        // C is made admin only after the remove screen is laid out, so the screen still offers C.
        b.send(CommandWrapper.groupMemberGrade(gid, c.id, 2));
        AppRunner.waitFor("C admin", 20000, () -> MGroupMemberService.getInstance().find(gid, c.id).getGrade() == 2);
        click(del, nick(c));
        del.findViewById(R.id.tv_title_more).performClick();
        // The refusal hides the loading dialog, shows the server's reason as a toast and leaves
        // the remove screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("没有权限", AppRunner.toast());
        assertFalse(del.isFinishing());
    }

    /** Requests that get no answer (the connection drops, then logs in again): switches go back without sending again; the announcement says so. */
    @Test
    public void unansweredRequestsChangeNothing() throws Exception {
        Activity chat = createGroup("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        Switch muteSwitch = detail.findViewById(R.id.sw_mute);
        // Each drop comes right before one request so that request gets no answer; the switch then
        // flips back unchecked.
        drop();
        muteSwitch.setChecked(true);
        assertFalse(muteSwitch.isChecked());
        // still not muted (1 is on; the server's reload after the drop may store its -1 for off)
        assertNotEquals(1, MGroupMemberService.getInstance().find(gid, a).getMute());
        Switch ban = detail.findViewById(R.id.sw_group_can_not_add_friend);
        drop();
        ban.setChecked(true);
        assertFalse(ban.isChecked());
        // The add-friend ban is still off in the local group row.
        assertFalse(MGroupService.getInstance().find(gid).getBannedAddFriend());

        detail.findViewById(R.id.tv_group_announce_hint).performClick();
        Activity announce = AppRunner.next(detail);
        ((EditText) announce.findViewById(R.id.edit_group_annouce)).setText("Meet at noon");
        drop();
        announce.findViewById(R.id.tv_title_more).performClick();
        // The announcement save shows the timeout toast and stays open.
        assertEquals("请求超时，请检查网络", AppRunner.toast());
        assertFalse(announce.isFinishing());

        // Tapping the group name opens the rename screen.
        click(detail, "Alpha");
        Activity name = AppRunner.next(detail);
        ((EditText) name.findViewById(R.id.edit_group_name)).setText("Omega");
        drop();
        name.findViewById(R.id.btn_update).performClick();
        // The rename's loading dialog is gone and the stored name is still the old one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Alpha", MGroupService.getInstance().find(gid).getName());
    }

    /** Waits for the app to be logged in, then drops its connection; it logs in again by itself within seconds. */
    private static void drop() throws Exception {
        // Waiting for AUTH first means the disconnect hits a logged-in client rather than one
        // still reconnecting from an earlier drop.
        AppRunner.waitFor("logged in", 20000, () -> ClientManager.getClient().getState() == NettyClient.ClientState.AUTH);
        ClientManager.getClient().disconnect(true, NettyClient.ClientDisconnectState.CheckActive);
    }

    @Test
    public void groupSwitches() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        ((Switch) detail.findViewById(R.id.sw_mute)).setChecked(true);
        // Each switch acts at once: mute stores 1 on A's member row, top pins the room, no-chat
        // makes the server refuse C with the all-muted reason, and the add-friend ban is stored
        // and appears as bannedAddFriend=1 in B's profile reply.
        assertEquals(1, MGroupMemberService.getInstance().find(gid, a).getMute());
        ((Switch) detail.findViewById(R.id.sw_top)).setChecked(true);
        assertTrue(com.db.service.MRoomService.getInstance().find(gid).getMakeTop());
        ((Switch) detail.findViewById(R.id.sw_group_can_not_chat)).setChecked(true);
        Command sent = c.send(CommandWrapper.textGroupMsg("hi", "m-" + System.nanoTime(), gid));
        assertEquals("全员禁言中", sent.getStringParam("msg"));
        ((Switch) detail.findViewById(R.id.sw_group_can_not_add_friend)).setChecked(true);
        assertTrue(MGroupService.getInstance().find(gid).getBannedAddFriend());
        Command profile = b.send(CommandWrapper.groupProfileV2Command(gid));
        assertTrue(String.valueOf(profile.getParams().get("group")).contains("bannedAddFriend=1"));
    }

    @Test
    public void editNameAnnouncementAndNickname() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        String gid = chat.getIntent().getStringExtra("group_id");
        Activity detail = detail(chat);
        click(detail, "Alpha");
        Activity name = AppRunner.next(detail);
        ((EditText) name.findViewById(R.id.edit_group_name)).setText("Omega");
        name.findViewById(R.id.btn_update).performClick();
        // The new name is stored by the time the click returns, and B then syncs a message
        // carrying it as JSON.
        assertEquals("Omega", MGroupService.getInstance().find(gid).getName());
        assertTrue(sync(b).contains("\"name\":\"Omega\""));
        // Idling lets the chat screen update its title from the change.
        AppRunner.idle();
        assertEquals("Omega", title(chat));

        detail.findViewById(R.id.tv_group_announce_hint).performClick();
        Activity announce = AppRunner.next(detail);
        ((EditText) announce.findViewById(R.id.edit_group_annouce)).setText("Meet at noon");
        announce.findViewById(R.id.tv_title_more).performClick();
        // B's single sync must hold both the name and the announcement.
        AppRunner.waitFor("announcement synced", 20000, () -> {
            String seen = sync(b);
            return seen.contains("\"name\":\"Omega\"") && seen.contains("\"announcement\":\"Meet at noon\"");
        });
        // C receives a type 1 message: the at-all prefix from string_at_all_rule followed by the
        // announcement.
        AppRunner.waitFor("@all message", 20000, () -> sync(c).contains("1:" + chat.getString(R.string.string_at_all_rule) + "Meet at noon"));
        AppRunner.waitFor("announcement shown", 20000, () -> {
            layout(detail);
            return AppRunner.texts(detail).contains("Meet at noon");
        });

        // Opens the nickname screen through its static open method instead of a view on the info
        // screen.
        com.moe.www.activity.EditGroupRemarkNameActivity.open((com.moe.www.activity.BaseActivity) detail);
        Activity remark = AppRunner.next(detail);
        ((EditText) remark.findViewById(R.id.edit_group_remark_name)).setText("Boss");
        remark.findViewById(R.id.btn_update).performClick();
        assertTrue(remark.isFinishing());
        // B reads the members from the server to find the nickname Boss.
        Command members = b.send(CommandWrapper.groupMembersProfileV2(gid, 0, 1000));
        assertTrue(String.valueOf(members.getParams().get("members")).contains("name=Boss"));
    }

    @Test
    public void memberListWithSearch() throws Exception {
        Activity chat = groupWithMembers("Alpha");
        Activity list = memberList(chat);
        List<String> shown = AppRunner.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("群主、群管理员", "群成员", nick(b), nick(c))));
        ((EditText) list.findViewById(R.id.edit_search_member)).setText(nick(c).substring(0, 4));
        layout(list);
        shown = AppRunner.texts(list);
        assertTrue(shown.toString(), shown.contains(nick(c)) && !shown.contains(nick(b)) && !shown.contains("群成员"));
    }

    @Test
    public void quitAndDissolve() throws Exception {
        // B's group with A in it: A quits
        String bGroup = b.send(CommandWrapper.groupCreateCommand("Bee")).getStringParam("groupid");
        b.send(CommandWrapper.groupAddMemberCommand(bGroup, Arrays.asList(a, c.id)));
        // Waiting for B's member row means the whole group, with its members, reached the app.
        AppRunner.waitFor("B's group", 20000, () -> MGroupMemberService.getInstance().find(bGroup, b.id) != null);
        Activity chat = openChat(bGroup);
        Activity detail = detail(chat);
        // A is not the owner here, so the info screen offers the quit entry; after confirming, the
        // group is gone locally and the app moves to HomeActivity.
        click(detail, "删除并退出");
        dialogClick("确定");
        assertNull(MGroupService.getInstance().find(bGroup));
        assertEquals(HomeActivity.class, AppRunner.next(detail).getClass());
        // B's synced 102 line lists A in memberList with a total_count of 2 after the quit.
        assertTrue(sync(b).contains("102:{\"memberList\":[\"" + a + "\"],\"total_count\":2}"));
        // A's own group: A dissolves it
        Activity mine = groupWithMembers("Alpha");
        String gid = mine.getIntent().getStringExtra("group_id");
        Activity myDetail = detail(mine);
        click(myDetail, "解散群聊");
        dialogClick("确定");
        assertNull(MGroupService.getInstance().find(gid));
        // Each peer syncs the type 14 line and no longer gets the group in its group list.
        for (Peer p : new Peer[]{b, c}) {
            assertTrue(sync(p).contains("14:" + gid));
            assertFalse(String.valueOf(p.send(CommandWrapper.groupGetGroupsCommandV2()).getParams()).contains(gid));
        }
    }

    @Test
    public void followServerEvents() throws Exception {
        String gid = b.send(CommandWrapper.groupCreateCommand("Bee")).getStringParam("groupid");
        b.send(CommandWrapper.groupAddMemberCommand(gid, Arrays.asList(a)));
        // 101 with me in it: the group and all its members arrive
        AppRunner.waitFor("joined", 20000, () -> MGroupMemberService.getInstance().find(gid, b.id) != null);
        assertEquals("Bee", MGroupService.getInstance().find(gid).getName());
        // C's join adds one join line and lifts the total count to 3.
        b.send(CommandWrapper.groupAddMemberCommand(gid, Arrays.asList(c.id)));
        AppRunner.waitFor("join line", 20000, () -> joinLines(gid).size() == 1);
        assertEquals(3, MGroupService.getInstance().find(gid).getTotalCount());
        // Grade 2 and then 0 arrive as the events named in the wait labels, 111 and 112.
        b.send(CommandWrapper.groupMemberGrade(gid, a, 2));
        AppRunner.waitFor("111", 20000, () -> MGroupMemberService.getInstance().find(gid, a).getGrade() == 2);
        b.send(CommandWrapper.groupMemberGrade(gid, a, 0));
        AppRunner.waitFor("112", 20000, () -> MGroupMemberService.getInstance().find(gid, a).getGrade() == 0);
        // The chat is open so the profile update can be seen in its title.
        Activity chat = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("group_id", gid));
        // Only the name and announcement arguments are set here.
        b.send(CommandWrapper.groupUpdateProfileCommand(gid, "Hive", null, null, "rules"));
        AppRunner.waitFor("120", 20000, () -> "Hive".equals(MGroupService.getInstance().find(gid).getName()));
        AppRunner.waitFor("chat title", 20000, () -> "Hive".equals(title(chat)));
        assertEquals("rules", MGroupService.getInstance().find(gid).getAnnouncement());
        c.send(CommandWrapper.groupQuitCommand(gid));
        // C's quit lowers the total count to 2 and removes C's member row.
        AppRunner.waitFor("102", 20000, () -> MGroupService.getInstance().find(gid).getTotalCount() == 2);
        assertNull(MGroupMemberService.getInstance().find(gid, c.id));
        b.send(CommandWrapper.groupDeleteCommand(gid));
        // Deleting the group removes it from the local store.
        AppRunner.waitFor("14", 20000, () -> MGroupService.getInstance().find(gid) == null);
    }

    // ------------------------------------------------------------ helpers

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_txt_title)).getText().toString();
    }

    /** A's new group with B and C added through the app's own call; waits for the 101 join. */
    private Activity groupWithMembers(String name) throws Exception {
        befriend(b, c);
        Activity chat = createGroup(name);
        String gid = chat.getIntent().getStringExtra("group_id");
        // The app's own ClientService call adds both peers at once; the 3 rows counted are A, B
        // and C.
        assertTrue(ClientService.groupAddMember(gid, Arrays.asList(b.id, c.id)).getResponse().getBooleanParam("result"));
        AppRunner.waitFor("members", 20000, () -> MGroupMemberService.getInstance().findAll(gid).size() == 3);
        return chat;
    }

    private static Activity openChat(String gid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class);
        intent.putExtra("group_id", gid);
        return AppRunner.start(intent);
    }

    private static Activity memberList(Activity chat) throws Exception {
        Activity detail = detail(chat);
        // The all-members entry opens the list, which is laid out before returning so its texts
        // can be read.
        detail.findViewById(R.id.tv_all_group_members).performClick();
        Activity list = AppRunner.next(detail);
        assertEquals(GroupMemberListActivity.class, list.getClass());
        layout(list);
        return list;
    }

    private static String nick(Peer p) throws Exception {
        // The nickname comes from the server on each call, one round trip per use.
        return p.send(CommandWrapper.userInfoCommand()).getStringParam("nickname");
    }

    /** The app asks each peer to be friends; the peer accepts, and the app stores the friend (type 12). */
    private void befriend(Peer... peers) throws Exception {
        for (Peer p : peers) {
            ClientService.addFriend(p.id);
            // Retries the peer's accept until the server reports success, since the app's request
            // reaches it asynchronously.
            AppRunner.waitFor("request", 20000, () -> p.send(CommandWrapper.friendAllowAddCommand(a)).getBooleanParam("result"));
            // The wait ends when the friend row is in the local store.
            AppRunner.waitFor("friend " + p.id, 20000, () -> MFriendService.getInstance().find(p.id) != null);
        }
    }

    /**
     * Time of the last create click; static, so the spacing holds across the test instances JUnit
     * makes.
     */
    private static long lastCreate;

    /** The create button takes one tap per 2 s, in any of its screens. */
    private Activity createGroup(String name) throws Exception {
        // Waits out what is left of 2.1 s since the last create: a click 500 ms ago waits 1600 ms,
        // an older one waits 0.
        AppRunner.run(Math.max(0, lastCreate + 2100 - System.currentTimeMillis()));
        Activity create = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CreatGroupWithNameActivity.class));
        ((EditText) create.findViewById(R.id.edit_creat_group_name)).setText(name);
        create.findViewById(R.id.tv_title_more).performClick();
        // the screen's 2 s guard counts from the click, so the next wait does too
        lastCreate = System.currentTimeMillis();
        // The create screen moves on to the new group's chat, which is returned.
        return AppRunner.next(create);
    }

    private static Activity detail(Activity chat) throws Exception {
        // The title's more button opens the info screen; 100 ms of run time let it start, and it
        // is laid out before use.
        chat.findViewById(R.id.iv_title_more).performClick();
        AppRunner.run(100);
        Activity detail = AppRunner.next(chat);
        layout(detail);
        return detail;
    }

    /** Clicks the add (3) or remove (4) icon of the info screen's grid. */
    private static void clickGridIcon(Activity detail, int type) {
        android.support.v7.widget.RecyclerView rv = detail.findViewById(R.id.rv_group_detail_list);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.getAdapter().getItemViewType(i) == type) {
                // The view holder is found only for rows already laid out, which detail ensures by
                // laying the screen out.
                rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_member_icon).performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no grid icon " + type);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080x5000 size gives tall lists room to lay out their rows in one pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        AppRunner.idle();
    }

    /** Clicks (or long-presses) the nearest view that handles it around the text. */
    private static void press(View root, String text, boolean longPress) {
        View v = AppRunner.withText(root, text);
        assertNotNull("no view shows " + text, v);
        // Text views often have no listener themselves, so the search climbs to the parent that
        // handles the press.
        while (!(longPress ? v.isLongClickable() : v.hasOnClickListeners())) {
            v = (View) v.getParent();
        }
        if (longPress) {
            v.performLongClick();
        } else {
            v.performClick();
        }
        AppRunner.idle();
    }

    private static void click(Activity activity, String text) {
        press(activity.getWindow().getDecorView(), text, false);
    }

    /** Picks a row of the last dialog shown (menus and confirm dialogs). */
    private static void dialogClick(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog.getWindow().getDecorView(), text, false);
    }

    private static List<String> joinLines(String gid) {
        List<String> lines = new ArrayList<>();
        // Reads the group's stored messages through findList(gid, 0) and keeps those ending with
        // the join suffix.
        for (com.db.model.MMessage m : MMessageService.getInstance().findList(gid, 0)) {
            if (m.getContent().endsWith(" 加入群组")) {
                lines.add(m.getContent());
            }
        }
        return lines;
    }

    private static boolean has(List<Command> received, String action, String gid) {
        for (Command cmd : received) {
            // Matches the action and the group id anywhere in the params' string form.
            if (action.equals(cmd.getStringParam("action")) && String.valueOf(cmd.getParams()).contains(gid)) {
                return true;
            }
        }
        return false;
    }

    /** The peer's pending messages as "msgtype:content" lines (and acknowledges them). */
    @SuppressWarnings("unchecked")
    private static String sync(Peer p) throws Exception {
        Command res = p.send(CommandWrapper.syncCommand());
        StringBuilder out = new StringBuilder();
        // msgs maps keys to lists of message maps; lines come out in that map's iteration order.
        Map<String, Object> msgs = (Map<String, Object>) res.getParams().get("msgs");
        for (Object list : msgs.values()) {
            for (Map<String, Object> m : (List<Map<String, Object>>) list) {
                out.append(((Number) m.get("msgtype")).intValue()).append(':').append(m.get("content")).append('\n');
            }
        }
        // Acknowledges with the lvs from this sync's reply, as the method's comment says.
        p.send(CommandWrapper.finCommand((Map) res.getParams().get("lvs")));
        return out.toString();
    }
}
