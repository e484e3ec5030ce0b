/*
 * Robolectric tests that drive the app's contact and friend screens as the logged-in user while a
 * second user, made with Peer, sends commands over the network. Each test starts from a fresh
 * login. Helpers open activities, lay out views to read their texts, and complete a friend request
 * from both sides. Server answers arrive asynchronously, so tests poll with AppRunner.waitFor on a
 * store or view condition, with a limit of 20000, before asserting.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.db.model.MNewFriend;
import com.db.service.MFriendService;
import com.db.service.MMessageService;
import com.db.service.MNewFriendService;
import com.db.service.MRoomService;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.www.activity.FriendDetailActivity;
import com.moe.www.activity.FriendSettingActivity;
import com.moe.www.activity.HomeActivity;
import com.moe.www.activity.NewFriendListActivity;
import com.moe.www.activity.PersonalChatActivity;
import com.moe.www.activity.SearchFriendActivity;
import com.moe.www.activity.SearchLoaclFriendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Contacts and friends: the app user (A) against a second user over the wire (B). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Holds the value login returns; peer commands are addressed to it, and the server's friend
     * list for a peer is checked to contain it.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Runs before every test and ahead of login, so each test logs in as amy again.
        AppRunner.prepare();
        me = AppRunner.login("amy");
    }

    private static Context app() {
        // Application context, used to build explicit intents and to reach the clipboard service.
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Class<T> cls, String fid) throws Exception {
        // Builds an explicit intent for cls.
        Intent intent = new Intent(app(), cls);
        // The "fid" extra is added only for a non-null id, so passing null opens a screen such as
        // the search page without it.
        if (fid != null) {
            intent.putExtra("fid", fid);
        }
        // Class.cast gives the caller the typed activity and throws ClassCastException if start
        // returns a different activity.
        return cls.cast(AppRunner.start(intent));
    }

    /** The texts shown under the view, once laid out. */
    private static List<String> shown(View view) {
        // A list lays out rows only for its own size, so it is measured at exactly 1080 wide and
        // up to 20000 high; a list whose rows need 3000 px is then laid out from 0 to 3000, and
        // rows off the normal screen become readable.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        // Tests read neighbouring entries of out, such as a letter header followed by its name, so
        // they depend on the order in which texts walks the views.
        AppRunner.texts(view, out);
        return out;
    }

    /** A asks, B accepts over the wire; returns B once A's store holds the friend. */
    private Peer befriend(String nickname) throws Exception {
        Peer b = Peer.create(nickname);
        // The server must accept A's request before B answers it.
        assertTrue(ClientService.addFriend(b.id).getResponse().getBooleanParam("result"));
        // B's allow command names me as the requester, completing the friendship from B's side.
        b.send(CommandWrapper.friendAllowAddCommand(me));
        // Returns only after A's local friend store holds B, so callers can read the friend
        // straight away.
        AppRunner.waitFor("friend " + b.id, 20000, () -> MFriendService.getInstance().find(b.id) != null);
        return b;
    }

    @Test
    public void contactListShowsFriendsByLetterWithCount() throws Exception {
        befriend("bob");
        befriend("zed");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class).putExtra("Navigation", "通讯录")).setup();
        AppRunner.idle();
        RecyclerView list = home.get().findViewById(R.id.lv_contact_list);
        List<String> seen = new ArrayList<>();
        AppRunner.texts(list, seen);
        // Before any index touch, no Z header is among the rendered rows.
        assertFalse(seen.toString(), seen.contains("Z"));
        View bar = home.get().findViewById(R.id.index_bar);
        // On a bar 540 tall this gives y = 510, the middle of the 26th of 27 equal bands, where
        // the test expects the Z entry.
        float y = bar.getHeight() * 25.5f / 27;
        // A DOWN then UP at the same point is the tap the index bar reacts to.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        AppRunner.idle();
        seen.clear();
        AppRunner.texts(list, seen);
        assertTrue("index Z scrolls to its row: " + seen, seen.contains("Z"));
        // Laying out the whole list shows both letter headers and the footer counting two
        // contacts.
        List<String> rows = shown(list);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("B", "Z", "2 位联系人")));
        // Each header is followed by its friend's row; startsWith is used rather than an exact
        // match.
        assertTrue(rows.get(rows.indexOf("B") + 1).startsWith("bob"));
        assertTrue(rows.get(rows.indexOf("Z") + 1).startsWith("zed"));
    }

    @Test
    public void findUserByIdCopyIdSendRequestAndLearnAccepted() throws Exception {
        Peer b = Peer.create("bea");
        Activity search = open(SearchFriendActivity.class, null);
        ((EditText) search.findViewById(R.id.edit_search_add_friend)).setText(b.id);
        // The search button is found by its text rather than by an id.
        AppRunner.withText(search.getWindow().getDecorView(), "搜索").performClick();
        // The profile screen is only started after the server answers, so the test waits for the
        // started intent.
        AppRunner.waitFor("profile", 20000, () -> shadowOf(search).peekNextStartedActivity() != null);
        // next then launches that intent, giving the profile of a user who is not yet a friend, so
        // the add button is visible.
        FriendDetailActivity detail = (FriendDetailActivity) AppRunner.next(search);
        assertTrue(((TextView) detail.findViewById(R.id.tv_name_mine_head_item)).getText().toString().startsWith("bea"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_add_friend).getVisibility());

        // Clicking the profile header copies B's id to the system clipboard.
        detail.findViewById(R.id.ll_user_profile_root).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(b.id, clip.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.tv_add_friend).performClick();
        // The 已发送 toast appears at once; B's receipt of a "psh" command is awaited separately.
        assertEquals("已发送", AppRunner.toast());
        AppRunner.waitFor("request at B", 20000, () -> b.received.stream().anyMatch(c -> "psh".equals(c.getAction())));
        // B accepts, and A's open profile must switch to the send-message state by itself.
        assertTrue(b.send(CommandWrapper.friendAllowAddCommand(me)).getBooleanParam("result"));
        // The send-message button becoming visible marks the switch; the add button is then
        // expected gone.
        AppRunner.waitFor("profile shows B as a friend", 20000, () -> detail.findViewById(R.id.tv_send_msg).getVisibility() == View.VISIBLE);
        assertEquals("添加成功", AppRunner.toast());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_add_friend).getVisibility());
    }

    @Test
    public void searchForUnknownIdSaysSo() throws Exception {
        // The id is assumed to belong to no registered user.
        Activity search = open(SearchFriendActivity.class, null);
        ((EditText) search.findViewById(R.id.edit_search_add_friend)).setText("999999999");
        AppRunner.withText(search.getWindow().getDecorView(), "搜索").performClick();
        // the answer is awaited off the main thread, so the loading dialog shows meanwhile
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog closing marks the server's answer.
        AppRunner.waitFor("answer", 20000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户不存在", AppRunner.toast());
        // No profile opens for an unknown user; only the 用户不存在 toast appears.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void incomingRequestsListedWithBadgeAndDeleted() throws Exception {
        Peer b = Peer.create("ben");
        Peer c = Peer.create("cat");
        // Requests are sent by B and C, each with its own greeting, so rows can be told apart.
        b.send(CommandWrapper.friendAddCommand(me, "I am ben"));
        c.send(CommandWrapper.friendAddCommand(me, "I am cat"));
        // Both requests count as unread.
        AppRunner.waitFor("two requests", 20000, () -> MNewFriendService.getInstance().findUnreadCount() == 2);
        MNewFriend stored = MNewFriendService.getInstance().find().get(1);
        // Request times are compared with System.currentTimeMillis, so they must be milliseconds
        // within a minute of now.
        assertTrue("request time " + stored.getTime(), Math.abs(System.currentTimeMillis() - stored.getTime()) < 60000);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class).putExtra("Navigation", "通讯录")).setup();
        AppRunner.idle();
        // The bottom tab is found by its tag, which matches its label.
        View tab = home.get().findViewById(R.id.ll_bottem_tabs).findViewWithTag("通讯录");
        assertEquals("2", ((TextView) tab.findViewById(R.id.tv_new_count)).getText().toString());
        RecyclerView contacts = home.get().findViewById(R.id.lv_contact_list);
        // The new-friend header is a list row, so the list must be laid out before its badge can
        // be found.
        shown(contacts);
        assertEquals("2", ((TextView) contacts.findViewById(R.id.tv_new_friend_count)).getText().toString());

        contacts.findViewById(R.id.ll_root_new_friend_contact_item).performClick();
        Activity newFriends = AppRunner.next(home.get());
        assertEquals(NewFriendListActivity.class, newFriends.getClass());
        RecyclerView list = newFriends.findViewById(R.id.lv_new_friend);
        List<String> rows = shown(list);
        assertTrue(rows.toString(), rows.contains("I am ben") && rows.contains("I am cat"));
        // In each request row the sender's name comes just before the greeting.
        assertTrue(rows.get(rows.indexOf("I am cat") - 1).startsWith("cat"));

        // The first row is expected to be cat's request, which is the one deleted.
        list.getChildAt(0).findViewById(R.id.tv_del_new_friend).performClick();
        AppRunner.idle();
        rows = shown(list);
        assertFalse(rows.toString(), rows.contains("I am cat"));
        assertTrue(rows.contains("I am ben"));
        // Deleting removes the request from the store as well as from the list.
        assertNull(MNewFriendService.getInstance().find().stream().filter(n -> n.getFromId().equals(c.id)).findAny().orElse(null));
        // The tab badge drops from 2 to 1 without reopening the home screen.
        assertEquals("1", ((TextView) tab.findViewById(R.id.tv_new_count)).getText().toString());
    }

    @Test
    public void acceptRequestMakesBothFriends() throws Exception {
        Peer b = Peer.create("bo");
        b.send(CommandWrapper.friendAddCommand(me, "hello"));
        AppRunner.waitFor("request", 20000, () -> MNewFriendService.getInstance().findUnreadCount() == 1);
        Activity newFriends = AppRunner.start(new Intent(app(), NewFriendListActivity.class));
        RecyclerView list = newFriends.findViewById(R.id.lv_new_friend);
        // Rows exist only after layout, so the agree button is found after this call.
        shown(list);
        list.findViewById(R.id.tv_agree_btn).performClick();
        assertEquals("请求成功", AppRunner.toast());
        // shown is called on each poll because the row changes only after the server answers and
        // the list must be laid out again.
        AppRunner.waitFor("row shows accepted", 20000, () -> shown(list).contains("已添加"));
        assertEquals(View.GONE, list.findViewById(R.id.tv_agree_btn).getVisibility());
        assertEquals(0, MNewFriendService.getInstance().findUnreadCount());
        assertTrue(MFriendService.getInstance().find(b.id).getNickname().startsWith("bo"));
        // B asks the server for its own friends, first page of up to 100, proving the server
        // recorded the friendship for B as well.
        Command friends = b.send(CommandWrapper.friendListCommandV2(0, 100));
        assertTrue(friends.toString(), friends.toString().contains(me));
    }

    @Test
    public void remarkNameShownBesideNickname() throws Exception {
        Peer b = befriend("bill");
        String nick = MFriendService.getInstance().find(b.id).getNickname();
        FriendDetailActivity detail = open(FriendDetailActivity.class, b.id);
        detail.findViewById(R.id.tv_remarkname_cell).performClick();
        // The remark screen is started for a result, so the intent is captured and launched by
        // hand.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        Activity edit = AppRunner.start(asked.intent);
        ((EditText) edit.findViewById(R.id.edit_friend_remark_name)).setText("Billy");
        edit.findViewById(R.id.btn_update).performClick();
        assertTrue(edit.isFinishing());
        // Robolectric does not pass a result back by itself, so the edit screen's result code and
        // intent are delivered to the profile here.
        shadowOf(detail).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // A remark shows as "remark (nickname)", e.g. "Billy (bill)" for a friend whose nickname
        // is bill.
        assertEquals("Billy (" + nick + ")", ((TextView) detail.findViewById(R.id.tv_name_mine_head_item)).getText().toString());
        // The remark is stored as the friend's alias.
        assertEquals("Billy", MFriendService.getInstance().find(b.id).getAlias());
    }

    @Test
    public void remarkNameFromChatSettingsShowsInContactsAndChat() throws Exception {
        Peer b = befriend("bill");
        String nick = MFriendService.getInstance().find(b.id).getNickname();
        // A message from B creates the conversation whose title the remark must change.
        b.send(CommandWrapper.textMsg("hi amy", UUID.randomUUID().toString(), me));
        AppRunner.waitFor("conversation", 20000, () -> MRoomService.getInstance().find(b.id) != null);
        FriendSettingActivity setting = open(FriendSettingActivity.class, b.id);
        AppRunner.withText(setting.getWindow().getDecorView(), "设置备注").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
        Activity edit = AppRunner.start(asked.intent);
        ((EditText) edit.findViewById(R.id.edit_friend_remark_name)).setText("Billy");
        edit.findViewById(R.id.btn_update).performClick();
        assertTrue(edit.isFinishing());
        // The conversation title changes even though no result is delivered back to the settings
        // screen.
        assertEquals("Billy", MRoomService.getInstance().find(b.id).getTitle());
        Activity chat = AppRunner.start(new Intent(app(), PersonalChatActivity.class).putExtra("room_id", b.id).putExtra("room_type", 1));
        assertEquals("Billy", ((TextView) chat.findViewById(R.id.tv_txt_title)).getText().toString());
        HomeActivity home = (HomeActivity) AppRunner.start(new Intent(app(), HomeActivity.class).putExtra("Navigation", "通讯录"));
        // The contact list also shows the "remark (nickname)" form, not the bare remark.
        assertTrue(shown(home.findViewById(R.id.lv_contact_list)).contains("Billy (" + nick + ")"));
    }

    @Test
    public void deleteFriendRemovesChatAndConversation() throws Exception {
        Peer b = befriend("dan");
        b.send(CommandWrapper.textMsg("hi amy", UUID.randomUUID().toString(), me));
        AppRunner.waitFor("conversation", 20000, () -> MRoomService.getInstance().find(b.id) != null);
        assertFalse(MMessageService.getInstance().findList(b.id, 0).isEmpty());

        // room_type 1 is the value these tests use for a one-to-one chat.
        Intent chatIntent = new Intent(app(), PersonalChatActivity.class).putExtra("room_id", b.id).putExtra("room_type", 1);
        Activity chat = AppRunner.start(chatIntent);
        chat.findViewById(R.id.iv_title_more).performClick();
        Activity setting = AppRunner.next(chat);
        assertEquals(FriendSettingActivity.class, setting.getClass());
        AppRunner.withText(setting.getWindow().getDecorView(), "删除好友").performClick();
        // Deleting asks for confirmation in a dialog, so its confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_confirm).performClick();
        // After deletion the settings screen returns to the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertNull(MFriendService.getInstance().find(b.id));
        assertNull(MRoomService.getInstance().find(b.id));
        assertTrue(MMessageService.getInstance().findList(b.id, 0).isEmpty());
        // Once the friendship is gone the server refuses B's message, so result is false.
        assertFalse(b.send(CommandWrapper.textMsg("still there?", UUID.randomUUID().toString(), me)).getBooleanParam("result"));
    }

    @Test
    public void searchLocalFriendByNameOpensChat() throws Exception {
        Peer b = befriend("eve");
        befriend("kim");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app(), HomeActivity.class).putExtra("Navigation", "通讯录")).setup();
        AppRunner.idle();
        home.get().findViewById(R.id.tv_search_local).performClick();
        Activity search = AppRunner.next(home.get());
        assertEquals(SearchLoaclFriendActivity.class, search.getClass());
        ((EditText) search.findViewById(R.id.edit_search_4_trans_msg)).setText("ev");
        RecyclerView list = search.findViewById(R.id.rv_all_friends_select);
        // Filtering happens as the text changes, so pending work is run before reading rows.
        AppRunner.idle();
        List<String> rows = shown(list);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).startsWith("eve"));
        list.getChildAt(0).performClick();
        // The chosen row does not open the chat directly; it starts an intent that is handed to
        // the home screen.
        Intent toRoom = shadowOf(search).getNextStartedActivity();
        // Home receives it as a new intent and is expected to start the chat for that friend.
        home.newIntent(toRoom);
        Intent chat = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b.id, chat.getStringExtra("room_id"));
    }
}
