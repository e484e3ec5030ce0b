/*
 * Robolectric tests that drive the app's chat screens against the chat server replacement, with
 * Peer accounts acting as the other users. Each test logs in a new account, then uses the helpers
 * to make friends and groups through peer commands, waiting until the app has stored them. Actions
 * go through the real views: clicks, long presses, typed text and touch events. The checks read
 * three places: the screen's adapter rows, the app's database services, and what the server hands
 * a peer through sync and fin. All tests share one server and one JVM, and AppRunner.prepare
 * resets the event bus before each one.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.db.model.MMessage;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.moe.core.utils.MoeInputUtil;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.www.activity.AtGroupMemberActivity;
import com.moe.www.activity.FriendSettingActivity;
import com.moe.www.activity.GroupDetailActivity;
import com.moe.www.activity.GroupChatActivity;
import com.moe.www.activity.HomeActivity;
import com.moe.www.activity.PersonalChatActivity;
import com.moe.www.activity.SelectFriendActivity;
import com.moe.www.activity.SelectGroupActivity;
import com.moe.www.adapter.ChatListAdapter;
import com.moe.www.adapter.GroupChatListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Chat: send, receive, conversation list, recall, forward, clear, @-mentions, pinning. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the @ chip in the input is a bitmap sized from the text's bounds; one sandbox for all tests
public class ChatTest {

    /**
     * Id of the account logged in for the current test; helpers use it as the recipient of peer
     * messages and as a group member.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Resets bus listeners, mounted storage and permissions before any screen starts, so
        // screens from earlier tests don't receive this test's events.
        AppRunner.prepare();
        // login appends a random suffix to the nickname, so each test gets a new account and
        // peers' messages reach only this test.
        me = AppRunner.login("chat");
    }

    // ------------------------------------------------------------------ helpers (this class only)

    /** A peer that is the app user's friend: the app asks, the peer accepts. */
    private Peer friend(String nickname) throws Exception {
        // The peer is a second client connected straight to the server replacement.
        Peer peer = Peer.create(nickname);
        // The app asks first; the server's reply must carry result=true or the test stops here.
        assertTrue(ClientService.addFriend(peer.id).getResponse().getBooleanParam("result"));
        // The peer's acceptance names the app user; it only works after the request above.
        peer.send(CommandWrapper.friendAllowAddCommand(me));
        // The friend is stored from a server push, so the helper waits for the database row rather
        // than the reply.
        AppRunner.waitFor("friend saved", 20000, () -> MFriendService.getInstance().find(peer.id) != null);
        return peer;
    }

    /** A group owned by the first peer, with the app user and the other peers as members. */
    private String group(Peer owner, Peer... others) throws Exception {
        // The server's reply to the create command carries the new group's id.
        String gid = owner.send(CommandWrapper.groupCreateCommand("team")).getStringParam("groupid");
        // Arrays.asList is fixed-size, so it is copied into an ArrayList before the other peers
        // are added.
        List<String> ids = new ArrayList<>(Arrays.asList(me));
        for (Peer p : others) {
            ids.add(p.id);
        }
        // The app user and every other peer join in one add command sent by the owner.
        owner.send(CommandWrapper.groupAddMemberCommand(gid, ids));
        // Waits for the group row and the owner's member row, which the app writes when the group
        // push arrives.
        AppRunner.waitFor("group saved", 20000, () -> MGroupService.getInstance().find(gid) != null
                && MGroupMemberService.getInstance().find(gid, owner.id) != null);
        return gid;
    }

    /** The peer sends a message; returns its id. */
    private static String say(Peer peer, String action, String to, String content, int type) throws Exception {
        // The peer picks the message id, so tests can look the message up later with arrived or
        // MMessageService.find.
        String mid = "peer-" + UUID.randomUUID();
        // The tests use action "msg" to a user id and "gmsg" to a group id; type 1 carries text,
        // and type 7 carries the id of the message being recalled as its content.
        Command res = peer.send(CommandWrapper.sendMsg(action, content, mid, to, type));
        // The full reply becomes the failure message if the server refuses.
        assertTrue(res.toString(), res.getBooleanParam("result"));
        return mid;
    }

    /** Waits until the app has stored the message. */
    private static void arrived(String mid) throws Exception {
        AppRunner.waitFor("message " + mid, 20000, () -> MMessageService.getInstance().find(mid) != null);
    }

    /** The messages of the given type the server hands the peer (sync, then fin), waiting for one. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> inbox(Peer peer, int type) throws Exception {
        // Polls until at least one message of the type is found or 20 s pass; a timeout returns an
        // empty list, so a caller's get(0) throws.
        List<Map<String, Object>> out = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            Command sync = peer.send(CommandWrapper.syncCommand());
            // The sync reply's msgs map holds a list of message maps under each key; every list is
            // scanned.
            for (Object list : sync.getParam("msgs", Map.class).values()) {
                for (Map<String, Object> m : (List<Map<String, Object>>) list) {
                    // msgtype arrives as whatever Number the decoded map holds, so it is compared
                    // through intValue.
                    if (((Number) m.get("msgtype")).intValue() == type) {
                        out.add(m);
                    }
                }
            }
            // fin sends back the lvs map from the same sync reply, as the helper's own comment
            // requires: sync, then fin.
            peer.send(CommandWrapper.finCommand(sync.getParam("lvs", Map.class)));
            // Lets the network threads and the main looper run before the next poll.
            AppRunner.run(100);
        }
        return out;
    }

    /**
     * Opens a one-to-one chat: room_id is the friend's id and room_type is 1.
     */
    private static Activity chat(String fid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class);
        return AppRunner.start(intent.putExtra("room_id", fid).putExtra("room_type", 1));
    }

    private static Activity groupChat(String gid) throws Exception {
        // A group chat screen takes only the group id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class);
        return AppRunner.start(intent.putExtra("group_id", gid));
    }

    private static Activity home() throws Exception {
        // HomeActivity with the Navigation extra these tests use to reach the conversation list
        // (rl_communicate_list).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return AppRunner.start(intent.putExtra("Navigation", "消息"));
    }

    /** The list's rows, laid out as on a phone screen. */
    private static RecyclerView laidOut(Activity screen, int id) {
        // Measures and lays out the list at 1080x1920 so that it creates view holders for its
        // visible positions; an off-screen position has no holder.
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The rows of a chat screen, newest first (time lines included). */
    private static List<MMessage> rows(Activity chat) {
        // Personal chats use ChatListAdapter and group chats GroupChatListAdapter; any other
        // adapter makes the cast fail.
        RecyclerView.Adapter adapter = ((RecyclerView) chat.findViewById(R.id.rl_chart_list)).getAdapter();
        return adapter instanceof ChatListAdapter ? ((ChatListAdapter) adapter).getList() : ((GroupChatListAdapter) adapter).getList();
    }

    /**
     * The first row whose content equals the text, or null; recall lines are rows with their own
     * content, so they can be found the same way.
     */
    private static MMessage row(Activity chat, String content) {
        for (MMessage m : rows(chat)) {
            if (content.equals(m.getContent())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Counts duplicates, e.g. 1 when a sent group message is shown once and 2 if it were added
     * twice.
     */
    private static int count(Activity chat, String content) {
        int n = 0;
        for (MMessage m : rows(chat)) {
            n += content.equals(m.getContent()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Sends without waiting; tests that expect a failure use this instead of sent.
     */
    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit_chatting_input)).setText(text);
        chat.findViewById(R.id.iv_send).performClick();
    }

    /**
     * Waits until the row exists and its stored state is 2, which the wait label calls delivered.
     */
    private static void sent(Activity chat, String text) throws Exception {
        type(chat, text);
        AppRunner.waitFor("delivered: " + text, 20000, () -> row(chat, text) != null
                && MMessageService.getInstance().find(row(chat, text).getMid()).getState() == 2);
    }

    /** Long-presses the bubble of the chat row with this content and picks the menu item. */
    private static void menu(Activity chat, String content, String item) throws Exception {
        // First layout gives the list a size so that it can scroll.
        RecyclerView list = laidOut(chat, R.id.rl_chart_list);
        // Position in the newest-first row list, time lines included.
        int pos = rows(chat).indexOf(row(chat, content));
        list.scrollToPosition(pos);
        // scrollToPosition takes effect at the next layout, so the list is laid out again before
        // the holder is looked up.
        list = laidOut(chat, R.id.rl_chart_list);
        View bubble = list.findViewHolderForAdapterPosition(pos).itemView;
        // Own messages show in tv_chatting_me_txt; when that view is not shown, the long press
        // goes to the other side's bubble.
        View me = bubble.findViewById(R.id.tv_chatting_me_txt);
        (me.isShown() ? me : bubble.findViewById(R.id.tv_chatting_other_txt)).performLongClick();
        // The long press opens a menu dialog; the item is picked by its text.
        click(ShadowDialog.getLatestDialog(), item);
    }

    /** Clicks the view showing this text in the dialog. */
    private static void click(Dialog dialog, String text) throws Exception {
        // All matches are collected; the first one in tree order is clicked, and an empty result
        // throws.
        List<View> found = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), text, found);
        found.get(0).performClick();
    }

    /**
     * Depth-first, parent before children.
     */
    private static void find(View view, String text, List<View> out) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                find(((android.view.ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    private static void confirm() throws Exception {
        // Clicks the confirm button of the newest dialog, then idles so the work it posts runs
        // before the next check.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_confirm).performClick();
        AppRunner.idle();
    }

    /** The conversation rows' views, top first. */
    private static List<View> conversations(Activity home) {
        // Every row must fit in the 1920 px layout; a row below it has no holder and itemView
        // would throw. The tests here list at most two rooms.
        RecyclerView list = laidOut(home, R.id.rl_communicate_list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    private static String text(View row, int id) {
        // Text of a child view of a row, found by id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void sendTextToFriendIsDelivered() throws Exception {
        Peer b = friend("bob");
        Activity chat = chat(b.id);
        sent(chat, "hello");
        // Type 1 are text messages; the first one is the one just sent, since the account is new.
        List<Map<String, Object>> got = inbox(b, 1);
        assertEquals("hello", got.get(0).get("content"));
        // fromid may be decoded as a number, so it is compared as a string.
        assertEquals(me, String.valueOf(got.get(0).get("fromid")));
        // The room row keeps the last message's content as its preview.
        assertEquals("hello", MRoomService.getInstance().find(b.id).getContent());
    }

    @Test
    public void pushedMessageShowsInConversationListAndChat() throws Exception {
        Peer b = friend("bob");
        arrived(say(b, "msg", me, "hi there", 1));
        Activity home = home();
        AppRunner.waitFor("room listed", 20000, () -> conversations(home).size() == 1);
        View row = conversations(home).get(0);
        assertEquals("hi there", text(row, R.id.tv_session_preview_content));
        // One unread message gives the count "1".
        assertEquals("1", text(row, R.id.tv_new_count));
        assertEquals(MFriendService.getInstance().find(b.id).getNickname(), text(row, R.id.tv_session_alia_item));

        row.findViewById(R.id.rl_room_root).performClick();
        // Starts the chat that the row click asked for.
        Activity chat = AppRunner.next(home);
        assertEquals(PersonalChatActivity.class, chat.getClass());
        assertTrue(row(chat, "hi there") != null);
        say(b, "msg", me, "still there?", 1);
        // The open chat receives the push directly, without being reopened.
        AppRunner.waitFor("pushed into open chat", 20000, () -> row(chat, "still there?") != null);

        // The home screen is still alive behind the chat and refreshes its list from the same
        // push.
        AppRunner.waitFor("list refreshed", 20000, () -> "still there?".equals(text(conversations(home).get(0), R.id.tv_session_preview_content)));
        // Deleting a room from the list also removes its stored messages, as the next check shows.
        conversations(home).get(0).findViewById(R.id.tv_del_room).performClick();
        AppRunner.waitFor("room deleted", 20000, () -> conversations(home).isEmpty());
        assertTrue(MMessageService.getInstance().findList(b.id, 0).isEmpty());
    }

    /** A finger on the list at height y: down at the first x, through the others, up at the last. */
    private static void finger(View list, float y, float... xs) {
        // Every event shares the same time t; only the x positions move along y.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        // Idles so the row's scroll and any posted callbacks finish before the caller checks.
        AppRunner.idle();
    }

    @Test
    public void mutingAGroupHidesItsUnreadCount() throws Exception {
        // A group member doesn't need to be a friend.
        Peer b = Peer.create("bob");
        String gid = group(b);
        arrived(say(b, "gmsg", gid, "news", 1));
        Activity home = home();
        // Waits for the unread count to be visible before muting, so its hiding can be seen.
        AppRunner.waitFor("count shown", 20000, () -> conversations(home).size() == 1
                && conversations(home).get(0).findViewById(R.id.tv_new_count).isShown());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        Activity detail = AppRunner.start(intent.putExtra("gid", gid));
        ((Switch) detail.findViewById(R.id.sw_mute)).setChecked(true);
        AppRunner.waitFor("muted", 20000, () -> MRoomService.getInstance().find(gid).getMakeMute() == 1);
        // The home list is still open and must hide the count without being reopened.
        AppRunner.waitFor("count hidden", 20000, () -> !conversations(home).get(0).findViewById(R.id.tv_new_count).isShown());
    }

    @Test
    public void deletingASwipedOpenRowLeavesTheNextRowClosed() throws Exception {
        Peer b = friend("bob");
        Peer c = friend("carl");
        arrived(say(b, "msg", me, "from bob", 1));
        arrived(say(c, "msg", me, "from carl", 1));
        Activity home = home();
        AppRunner.waitFor("rooms listed", 20000, () -> conversations(home).size() == 2);
        View top = conversations(home).get(0);
        View delete = top.findViewById(R.id.tv_del_room);
        // Middle of the top row, so the touch lands on it.
        float y = top.getTop() + top.getHeight() / 2f;
        // A leftward drag from x=900 to x=400 swipes the row open.
        finger(home.findViewById(R.id.rl_communicate_list), y, 900, 800, 600, 400);
        // Fully open means scrolled by exactly the delete button's width.
        assertEquals(delete.getWidth(), top.getScrollX());
        // A tap at the middle of the delete area: with a 200 px button on a 1080 px row, at x=980.
        finger(home.findViewById(R.id.rl_communicate_list), y, 1080 - delete.getWidth() / 2f);
        AppRunner.waitFor("row deleted", 20000, () -> conversations(home).size() == 1);
        // The row now at the top may reuse the deleted row's view, and it must show unscrolled.
        assertEquals(0, conversations(home).get(0).getScrollX());
    }

    @Test
    public void historyIsPagedThirtyAtATime() throws Exception {
        Peer b = friend("bob");
        String last = null;
        // 35 messages, five more than one page of 30.
        for (int i = 0; i < 35; i++) {
            last = say(b, "msg", me, "line " + i, 1);
        }
        arrived(last);
        Activity chat = chat(b.id);
        assertTrue(row(chat, "line 5") != null);
        assertNull(row(chat, "line 4"));
        // pull the list down at its top
        View frame = chat.findViewById(R.id.rf_frame_chart_list);
        // Laid out 40000 px tall so every row fits and the list sits at its top, where a pull down
        // starts a refresh.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 40000);
        AppRunner.pullDown(frame);
        AppRunner.idle();
        assertTrue(row(chat, "line 0") != null);
    }

    @Test
    public void recallOwnMessageAndSeeTheOthersRecall() throws Exception {
        Peer b = friend("bob");
        Activity chat = chat(b.id);
        sent(chat, "oops");
        String mid = row(chat, "oops").getMid();
        menu(chat, "oops", "撤回");
        // Right after the tap the message is still shown; the recall waits for the server.
        assertTrue("the tap doesn't wait for the server", row(chat, "oops") != null);
        AppRunner.waitFor("recalled", 20000, () -> row(chat, "你 撤回了一条消息") != null);
        // The peer receives a type 7 message whose content is the recalled message's id.
        assertEquals(mid, inbox(b, 7).get(0).get("content"));

        String theirs = say(b, "msg", me, "take back", 1);
        AppRunner.waitFor("shown", 20000, () -> row(chat, "take back") != null);
        // The peer recalls its own message by sending its id with type 7.
        say(b, "msg", me, theirs, 7);
        // The recall line starts with the friend's stored nickname.
        String line = MFriendService.getInstance().find(b.id).getNickname() + " 撤回了一条消息";
        AppRunner.waitFor("recall line", 20000, () -> row(chat, line) != null);
        // The recalled message's row is replaced, not kept beside the line.
        assertNull(row(chat, "take back"));
    }

    @Test
    public void recallOwnGroupMessage() throws Exception {
        Peer b = Peer.create("bob");
        String gid = group(b);
        Activity chat = groupChat(gid);
        sent(chat, "mine");
        String mid = row(chat, "mine").getMid();
        menu(chat, "mine", "撤回");
        assertTrue("the tap doesn't wait for the server", row(chat, "mine") != null);
        AppRunner.waitFor("recalled", 20000, () -> row(chat, "你 撤回了一条消息") != null);
        // In a group the recall still reaches the member as type 7 carrying the id.
        assertEquals(mid, inbox(b, 7).get(0).get("content"));
    }

    @Test
    public void copyAndForwardToAFriend() throws Exception {
        Peer b = friend("bob");
        Peer c = friend("carol");
        arrived(say(b, "msg", me, "pass it on", 1));
        Activity chat = chat(b.id);
        menu(chat, "pass it on", "复制消息");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy menu item puts the message text in the clipboard's first item.
        assertEquals("pass it on", clip.getPrimaryClip().getItemAt(0).getText().toString());

        menu(chat, "pass it on", "转发好友");
        // The forward item starts the friend picker.
        Activity select = AppRunner.next(chat);
        assertEquals(SelectFriendActivity.class, select.getClass());
        for (View row : conversationsOf(select)) {
            // Rows are matched by prefix on the displayed friend name.
            if (text(row, R.id.tv_friend_name).startsWith("carol")) {
                row.findViewById(R.id.rl_friend_item_root).performClick();
            }
        }
        // Confirming sends to the picked friend and finishes the picker.
        confirm();
        assertTrue(select.isFinishing());
        assertEquals("pass it on", inbox(c, 1).get(0).get("content"));
    }

    private static List<View> conversationsOf(Activity select) {
        // The last RecyclerView in tree order is used, as the loop keeps overwriting it; with
        // none, the measure call throws.
        RecyclerView list = null;
        List<View> all = new ArrayList<>();
        collect(select.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof RecyclerView) {
                list = (RecyclerView) v;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    /**
     * Pre-order: the view itself, then all of its descendants.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void forwardToAGroupReachesItsMembers() throws Exception {
        Peer b = friend("bob");
        Peer c = Peer.create("carol");
        // carol owns the group; bob and the app user are members, so forwarding must reach both
        // peers.
        String gid = group(c, b);
        arrived(say(b, "msg", me, "pass it round", 1));
        Activity chat = chat(b.id);
        menu(chat, "pass it round", "转发给群");
        Activity select = AppRunner.next(chat);
        assertEquals(SelectGroupActivity.class, select.getClass());
        // The account is new, so the only group in the picker is the one made above.
        conversationsOf(select).get(0).findViewById(R.id.rl_group_item_root).performClick();
        confirm();
        assertTrue(select.isFinishing());
        for (Peer p : Arrays.asList(b, c)) {
            Map<String, Object> got = inbox(p, 1).get(0);
            assertEquals("pass it round", got.get("content"));
            // Forwarded group messages carry the group id as toid.
            assertEquals(gid, String.valueOf(got.get("toid")));
        }
    }

    @Test
    public void typedAtPicksAMemberAndSendsTheMention() throws Exception {
        Peer b = Peer.create("bob");
        Peer c = Peer.create("carol");
        String gid = group(b, c);
        String name = MGroupMemberService.getInstance().find(gid, c.id).getName();
        Activity chat = groupChat(gid);
        EditText input = chat.findViewById(R.id.edit_chatting_input);
        input.setText("hi ");
        // The cursor is placed after "hi " so the typed @ goes in at position 3.
        input.setSelection(3);
        // Typing @ makes the chat start the member picker for a result.
        input.getText().insert(3, "@");
        AppRunner.idle();
        ShadowActivity.IntentForResult at = shadowOf(chat).getNextStartedActivityForResult();
        Activity pick = AppRunner.start(at.intent);
        assertEquals(AtGroupMemberActivity.class, pick.getClass());
        for (View row : conversationsOf(pick)) {
            if (name.equals(text(row, R.id.tv_uname_member_item))) {
                row.findViewById(R.id.ll_root_member_item).performClick();
            }
        }
        // Robolectric does not route the picker's result back, so it is handed to the chat by
        // hand.
        shadowOf(chat).receiveResult(at.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The input shows the picked member's name in place of the @.
        assertEquals("hi " + name, input.getText().toString());
        chat.findViewById(R.id.iv_send).performClick();
        String content = (String) inbox(c, 1).get(0).get("content");
        // On the wire the mention is encoded as [#id|name] inside the text.
        assertEquals("hi [#" + c.id + "|" + name + "]", content);
        assertEquals("hi @" + name, MoeInputUtil.getShowText(content));
        // getShowText turns each [#id|name] into @name, e.g. "[#cid|carol] and [#9|x]" gives
        // "@carol and @x".
        assertEquals("@" + name + " and @x", MoeInputUtil.getShowText("[#" + c.id + "|" + name + "] and [#9|x]"));
    }

    @Test
    public void groupMessageReachesTheOtherMembersOnce() throws Exception {
        Peer b = Peer.create("bob");
        Peer c = Peer.create("carol");
        String gid = group(b, c);
        Activity chat = groupChat(gid);
        sent(chat, "hi all");
        // The sender's own copy must appear once even though the server also delivers the message
        // to the group.
        assertEquals(1, count(chat, "hi all"));
        assertEquals("hi all", inbox(b, 1).get(0).get("content"));
        assertEquals("hi all", inbox(c, 1).get(0).get("content"));
    }

    @Test
    public void ownGroupMessageScrollsTheChatBackToTheNewest() throws Exception {
        Peer b = Peer.create("bob");
        String gid = group(b);
        String last = null;
        // 30 messages fill the first page, more rows than one screen shows.
        for (int i = 0; i < 30; i++) { // a full first page: more rows than the screen holds
            last = say(b, "gmsg", gid, "line " + i, 1);
        }
        arrived(last);
        Activity chat = groupChat(gid);
        RecyclerView list = laidOut(chat, R.id.rl_chart_list);
        // Rows run newest first, so scrolling to the last position shows the oldest and moves the
        // first visible row away from 0.
        list.scrollToPosition(rows(chat).size() - 1);
        LinearLayoutManager llm = (LinearLayoutManager) laidOut(chat, R.id.rl_chart_list).getLayoutManager();
        assertTrue(llm.findFirstVisibleItemPosition() > 0);
        sent(chat, "mine");
        AppRunner.waitFor("scrolled to newest", 20000, () -> {
            // Each poll lays the list out again, since a scroll only takes effect at layout.
            laidOut(chat, R.id.rl_chart_list);
            return llm.findFirstVisibleItemPosition() == 0;
        });
    }

    @Test
    public void messageToABannedGroupFailsWithTheServersReason() throws Exception {
        Peer b = Peer.create("bob");
        String gid = group(b);
        // The owner changes the group's profile; the server's reply must report success.
        assertTrue(b.send(CommandWrapper.groupUpdateProfileCommand(gid, null, 1, null, null)).getBooleanParam("result"));
        Activity chat = groupChat(gid);
        type(chat, "anyone?");
        // The server's refusal reason shows as its own row in the chat.
        AppRunner.waitFor("reason shown", 20000, () -> row(chat, "全员禁言中") != null);
        // State 4 is what this test expects for a failed send, both on the screen row and in the
        // database.
        assertEquals(4, row(chat, "anyone?").getState());
        assertEquals(4, MMessageService.getInstance().find(row(chat, "anyone?").getMid()).getState());
    }

    @Test
    public void clearingAFriendChatEmptiesIt() throws Exception {
        Peer b = friend("bob");
        arrived(say(b, "msg", me, "old news", 1));
        Activity chat = chat(b.id);
        chat.findViewById(R.id.iv_title_more).performClick();
        Activity settings = AppRunner.next(chat);
        assertEquals(FriendSettingActivity.class, settings.getClass());
        ((FriendSettingActivity) settings).clearAllMessages(null);
        // Cancelling the dialog must leave the stored messages in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_cancle).performClick();
        assertFalse(MMessageService.getInstance().findList(b.id, 0).isEmpty());
        ((FriendSettingActivity) settings).clearAllMessages(null);
        // Confirming clears both the stored messages and the chat screen still open under the
        // settings.
        confirm();
        assertTrue(rows(chat).isEmpty());
        assertTrue(MMessageService.getInstance().findList(b.id, 0).isEmpty());
    }

    @Test
    public void clearingAGroupChatEmptiesIt() throws Exception {
        Peer b = Peer.create("bob");
        String other = group(b);
        arrived(say(b, "gmsg", other, "stays", 1));
        // A second group's open chat checks that clearing stays within one group.
        Activity otherChat = groupChat(other); // another group's chat, still open, keeps its rows
        String gid = group(b);
        arrived(say(b, "gmsg", gid, "old news", 1));
        Activity chat = groupChat(gid);
        assertTrue(row(chat, "old news") != null);
        chat.findViewById(R.id.iv_title_more).performClick();
        Activity detail = AppRunner.next(chat);
        List<View> all = new ArrayList<>();
        collect(detail.getWindow().getDecorView(), all);
        for (View v : all) {
            // Every view with the clear-history id under the detail screen is clicked.
            if (v.getId() == R.id.tv_clear_hist_msgs) {
                v.performClick();
            }
        }
        // Clearing goes through two dialogs in a row, each confirmed.
        confirm();
        confirm();
        assertTrue(rows(chat).isEmpty());
        assertTrue(MMessageService.getInstance().findList(gid, 0).isEmpty());
        assertTrue(row(otherChat, "stays") != null);
    }

    /** A chat screen opened over another keeps the first screen's own friend (settings, paging, unread). */
    @Test
    public void anEarlierChatScreenKeepsItsFriend() throws Exception {
        Peer b = friend("bob");
        Peer c = friend("carol");
        Intent toB = new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class);
        ActivityController<PersonalChatActivity> first = Robolectric.buildActivity(PersonalChatActivity.class,
                toB.putExtra("room_id", b.id).putExtra("room_type", 1)).setup().pause();
        Intent toC = new Intent(RuntimeEnvironment.getApplication(), PersonalChatActivity.class);
        ActivityController<PersonalChatActivity> second = Robolectric.buildActivity(PersonalChatActivity.class,
                toC.putExtra("room_id", c.id).putExtra("room_type", 1)).setup();
        first.get().findViewById(R.id.iv_title_more).performClick();
        // The first screen's settings must open for its own friend, not for the screen opened
        // last.
        assertEquals(b.id, AppRunner.next(first.get()).getIntent().getStringExtra("fid"));

        // back from the second screen, the first one sends to its own friend
        second.pause().stop().destroy();
        first.resume();
        sent(first.get(), "back to bob");
        assertEquals("back to bob", inbox(b, 1).get(0).get("content"));
    }

    @Test
    public void serverClearAllWipesChatsAndGoesHome() throws Exception {
        Peer b = friend("bob");
        arrived(say(b, "msg", me, "soon gone", 1));
        Activity chat = chat(b.id);
        // The server pushes a clear-all for the app user.
        AppRunner.server().clearMessages(me);
        AppRunner.waitFor("wiped", 20000, () -> MRoomService.getInstance().findAll().isEmpty()
                && MMessageService.getInstance().find(row(chat, "soon gone").getMid()) == null);
        // After the wipe the chat screen starts the home screen.
        assertEquals(HomeActivity.class, AppRunner.next(chat).getClass());
    }

    @Test
    public void mentionOfMeIsMarkedOnConversationAndChat() throws Exception {
        Peer b = Peer.create("bob");
        String gid = group(b);
        // The message mentions the app user in the encoded [#id|name] form.
        arrived(say(b, "gmsg", gid, "[#" + me + "|me] look here", 1));
        Activity home = home();
        AppRunner.waitFor("room listed", 20000, () -> conversations(home).size() == 1);
        View row = conversations(home).get(0);
        assertTrue(row.findViewById(R.id.tv_mention_txt).isShown());
        // The preview shows the mention decoded as @name.
        assertEquals("@me look here", text(row, R.id.tv_session_preview_content));
        row.findViewById(R.id.rl_room_root).performClick();
        Activity chat = AppRunner.next(home);
        TextView tips = chat.findViewById(R.id.tv_title_at_tips);
        assertTrue(tips.isShown());
        // The chat's title tips end with the decoded message.
        assertTrue(tips.getText().toString().endsWith("@me look here"));
    }

    @Test
    public void pinnedFriendChatComesFirst() throws Exception {
        Peer b = friend("bob");
        Peer c = friend("carol");
        arrived(say(b, "msg", me, "from bob", 1));
        arrived(say(c, "msg", me, "from carol", 1));
        Activity home = home();
        AppRunner.waitFor("rooms listed", 20000, () -> conversations(home).size() == 2);
        // Without pinning, the room with the newest message comes first.
        assertEquals("from carol", text(conversations(home).get(0), R.id.tv_session_preview_content));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendSettingActivity.class);
        Activity settings = AppRunner.start(intent.putExtra("fid", b.id));
        // Clicking the switch pins bob's chat.
        settings.findViewById(R.id.sw_top_friend_chat).performClick();
        AppRunner.waitFor("pinned first", 20000, () -> "from bob".equals(text(conversations(home).get(0), R.id.tv_session_preview_content)));
        // Only bob's room is pinned; carol's stays unpinned.
        assertFalse(MRoomService.getInstance().find(c.id).getMakeTop());
    }
}
