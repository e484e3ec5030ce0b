package com.db.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.db.model.MFriend;
import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.model.MNewFriend;
import com.db.model.MRoom;
import com.db.model.MUser;
import com.db.model.NewFriendState;
import com.moe.www.MOEApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

/** The rules the services add on top of the DAOs, on SQLite from MOEApplication (created from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The services are static singletons whose DAOs hold the DaoSession of the first Application;
     * each test gets a new MOEApplication and database, so the services are made again over it.
     */
    @Before
    public void setUp() throws Exception {
        for (Class<?> c : Arrays.asList(MFriendService.class, MMessageService.class, MRoomService.class,
                MNewFriendService.class, MUserService.class, MGroupMemberService.class)) {
            Field f = c.getDeclaredField("service");
            f.setAccessible(true);
            f.set(null, c.getDeclaredConstructor().newInstance());
        }
        MOEApplication.userInfo.setId("u1");
    }

    private static List<String> ids(List<?> list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add(o instanceof MMessage ? ((MMessage) o).getMid()
                    : o instanceof MRoom ? ((MRoom) o).getRid() : ((MFriend) o).getFid());
        }
        return out;
    }

    private static MMessage message(String mid, String indexKey, int msgType) {
        MMessage m = new MMessage();
        m.setMid(mid);
        m.setIndexKey(indexKey);
        m.setMsgType(msgType);
        return m;
    }

    // MMessageService

    @Test
    public void messagesPageThirtyNewestFirstWithinTypesForTheLoginUser() {
        MMessageService s = MMessageService.getInstance();
        for (int i = 0; i < 35; i++) {
            s.save(message("m" + i, "r", i % 2 == 0 ? 1 : -20));
        }
        s.save(message("recall", "r", 101));
        s.save(message("low", "r", -21));
        s.save(message("other-room", "x", 1));
        MOEApplication.userInfo.setId("u2");
        s.save(message("other-user", "r", 1));
        MOEApplication.userInfo.setId("u1");

        List<MMessage> first = s.findList("r", 0);
        assertEquals(30, first.size());
        assertEquals("m34", first.get(0).getMid());
        assertEquals("m5", first.get(29).getMid());
        assertEquals(Arrays.asList("m4", "m3", "m2", "m1", "m0"), ids(s.findList("r", 1)));
    }

    @Test
    public void messageSaveUpsertsByMid() {
        MMessageService s = MMessageService.getInstance();
        s.save(message("m1", "r", 1));
        MMessage again = message("m1", "r", 1);
        again.setContent("edited");
        s.save(again);
        assertEquals(1, s.findList("r", 0).size());
        assertEquals("edited", s.find("m1").getContent());
    }

    // MRoomService

    @Test
    public void roomsPinnedFirstThenNewest() {
        MRoomService s = MRoomService.getInstance();
        long[] times = {3, 1, 2};
        String[] rids = {"a", "pinned", "c"};
        for (int i = 0; i < 3; i++) {
            MRoom r = new MRoom();
            r.setRid(rids[i]);
            r.setTime(times[i]);
            r.setMakeTop(i == 1);
            s.save(r, false);
        }
        assertEquals(Arrays.asList("pinned", "a", "c"), ids(s.findAll()));
    }

    // MNewFriendService

    @Test
    public void newFriendSaveUpsertsByFromId() {
        MNewFriendService s = MNewFriendService.getInstance();
        for (String from : new String[]{"f1", "f2", "f1"}) {
            MNewFriend n = new MNewFriend();
            n.setFromId(from);
            n.setState(NewFriendState.None);
            s.save(n, false);
        }
        assertEquals(2, s.find().size());
        assertEquals(2, s.findUnreadCount());
    }

    // MFriendService

    @Test
    public void friendSaveAllReplacesTheListAndTheCachedFriends() {
        MFriendService s = MFriendService.getInstance();
        MFriend old = new MFriend(null, "f1", "old", null, "O", null, null);
        s.save(old, false);
        s.save(new MFriend(null, "gone", "gone", null, "G", null, null), false);
        assertEquals(2, s.findAll().size());
        MOEApplication.userInfo.setId("u2");
        s.save(new MFriend(null, "f9", "other account's", null, "O", null, null), false);
        MOEApplication.userInfo.setId("u1");

        // as ResAuthHandler reloads the list after every login
        s.saveAll(Arrays.asList(new MFriend(null, "f1", "new", null, "N", null, "u1"),
                new MFriend(null, "f2", "two", null, "T", null, "u1")));
        assertEquals(Arrays.asList("f1", "f2"), ids(s.findAll()));
        assertNull(s.find("gone"));

        // an edit after the reload (EditFriendRemarkNameActivity) lands on the stored row
        MFriend f1 = s.find("f1");
        assertEquals("new", f1.getNickname());
        f1.setAlias("remark");
        s.save(f1, false);
        assertEquals("remark", s.findListByName("remark").get(0).getAlias());

        // the other account on this phone keeps its friends
        MOEApplication.userInfo.setId("u2");
        assertEquals(Arrays.asList("f9"), ids(s.findAll()));
        MOEApplication.userInfo.setId("u1");
    }

    @Test
    public void friendStoredOnceWhenItsAcceptanceArrivesDuringTheListReload() throws Exception {
        MFriendService s = MFriendService.getInstance();
        // ResAuthHandler stores the list on a worker thread while AllowAddFriendMessageHandler saves
        // the friend who accepted; either may come first
        for (int i = 0; i < 300; i++) {
            s.saveAll(new ArrayList<MFriend>());
            CyclicBarrier start = new CyclicBarrier(2);
            Thread reload = new Thread(() -> {
                try {
                    start.await();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                s.saveAll(Arrays.asList(new MFriend(null, "f1", "one", null, "O", null, "u1"),
                        new MFriend(null, "f2", "two", null, "T", null, "u1")));
            });
            reload.start();
            start.await();
            s.save(new MFriend(null, "f1", "one", null, "O", null, null), false);
            reload.join();
            assertEquals("run " + i, Arrays.asList("f1", "f2"), ids(s.findAll()));
        }
    }

    // MGroupMemberService

    @Test
    public void memberSaveAllReplacesTheCachedMembers() {
        MGroupMemberService s = MGroupMemberService.getInstance();
        s.save(new MGroupMember(null, "g", "m1", "one", null, 3, 0, "u1"), false);
        assertEquals(3, s.find("g", "m1").getGrade());

        // as GroupMemberProvider stores a group's members after each load: m1 became an admin
        s.saveAll("g", Arrays.asList(new MGroupMember(null, "g", "m1", "one", null, 2, 0, "u1")));
        assertEquals(2, s.find("g", "m1").getGrade());
    }

    // MUserService

    @Test
    public void userSaveKeepsOneRowPerLoginUser() {
        MUserService s = MUserService.getInstance();
        MUser a = new MUser();
        a.setNickname("a");
        s.save(a);
        MUser b = new MUser();
        b.setNickname("b");
        s.save(b);
        assertEquals("b", s.find().getNickname());

        MOEApplication.userInfo.setId("u2");
        assertNull(s.find());
        s.save(new MUser());
        MOEApplication.userInfo.setId("u1");
        assertEquals("b", s.find().getNickname());
    }
}
