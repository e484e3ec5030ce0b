/*
 * Checks the small shared helpers under Robolectric, each test on its own: the expiring cache, the
 * bounded blocking queue, MD5 and hex conversion, at-mention token rewriting, event-bus delivery
 * to lifecycle owners, and the two list comparators. The event-bus test builds its observers
 * through a private lifecycle owner held in the resumed state, so LiveData counts them as active.
 * AppRunner.idle runs queued work between each post and each check.
 */
package com.moe.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

import com.bean.AtUtils;
import com.db.model.MFriend;
import com.db.model.MGroupMember;
import com.moe.core.utils.ACache;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.LimitQueue;
import com.moe.network.utils.Md5;
import com.moe.www.utils.FriendListComparator;
import com.moe.www.utils.GroupMemberListComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the shared helpers that the network layer, handlers and screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void aCacheValueExpiresAfterItsSeconds() throws Exception {
        // The long-lived entry is read back later through a second ACache.get call, so that check
        // does not depend on the instance that wrote it.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("login", "login_success", 1);
        cache.put("long", "kept", 60);
        assertEquals("login_success", cache.getAsString("login"));
        // 1100 ms is just past the one-second lifetime given to login, so that key must be gone
        // while the 60-second key is still there.
        Thread.sleep(1100);
        assertNull(cache.getAsString("login"));
        assertEquals("kept", ACache.get(RuntimeEnvironment.getApplication()).getAsString("long"));
    }

    @Test
    public void limitQueueDropsTheOldestAndTakesInOrder() throws Exception {
        // With capacity 2, offering a, b, c drops a, the oldest, so takeFirst yields b then c and
        // leaves the queue empty.
        LimitQueue<String> queue = new LimitQueue<>(2);
        queue.offer("a");
        queue.offer("b");
        queue.offer("c");
        assertEquals("b", queue.takeFirst());
        assertEquals("c", queue.takeFirst());
        // an empty queue waits for the next offer (as ClientService's sync thread does)
        new Thread(() -> queue.offer("d")).start();
        // The assertion holds only if takeFirst waits on the empty queue for the other thread's
        // offer rather than returning at once.
        assertEquals("d", queue.takeFirst());
    }

    @Test
    public void md5AndHex() {
        // The expected digest is 32 lowercase hex characters, so md5 must produce that exact case
        // and length.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5.md5("123456"));
        // Every byte value from 0 to 255 is covered, including those that become negative once
        // cast to byte, and each must survive byte2hex then hex2byte unchanged.
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, ByteUtils.hex2byte(ByteUtils.byte2hex(all)));
        String json = "{\"action\":\"register\",\"n\":\"小明\"}";
        // The hex is upper-cased before decoding, so hex2byte must accept either case; the JSON
        // carries non-ASCII text to show that multi-byte UTF-8 survives the round trip.
        assertEquals(json, new String(ByteUtils.hex2byte(ByteUtils.byte2hex(json.getBytes(StandardCharsets.UTF_8))
                .toUpperCase()), StandardCharsets.UTF_8));
    }

    @Test
    public void atTokensBothWays() {
        // The at-all token and its shown text come from string resources, so these expectations
        // follow whatever the resources hold.
        String all = RuntimeEnvironment.getApplication().getString(R.string.string_at_all_rule);
        String allShow = RuntimeEnvironment.getApplication().getString(R.string.string_at_all_show);
        // the input shows the name; sending puts the token back in its place
        assertEquals("hi [#42|Tom]!", AtUtils.convertAt("[#42|Tom]", "hi Tom!"));
        assertEquals(all + " meeting", AtUtils.convertAt(all, allShow + " meeting"));
        // When the shown name is not in the text, convertAt returns the text unchanged.
        assertEquals("no name", AtUtils.convertAt("[#42|Tom]", "no name"));
        // forwarding shows each token as @name
        assertEquals("@Tom and @Amy, @" + allShow, AtUtils.atContent("[#42|Tom] and [#7|Amy], " + all));
    }

    @Test
    public void liveDataBusDeliversOnlyToObserversThatWereThere() {
        List<String> early = new ArrayList<>();
        List<String> late = new ArrayList<>();
        owner().observe("auth", early);
        LiveDataBus.get().with("auth", String.class).postValue("1");
        // postValue hands the value to the main thread, so nothing is delivered until queued work
        // runs.
        AppRunner.idle();
        // The late observer subscribes only after the first value was delivered, so the empty late
        // list shows the bus does not replay the last value to new observers.
        owner().observe("auth", late);
        AppRunner.idle();
        assertEquals(Arrays.asList("1"), early);
        assertEquals(Arrays.asList(), late);

        // A second post reaches both lists, which shows late is a live observer that only missed
        // the earlier value.
        LiveDataBus.get().with("auth", String.class).postValue("2");
        AppRunner.idle();
        assertEquals(Arrays.asList("1", "2"), early);
        assertEquals(Arrays.asList("2"), late);
    }

    /** A started screen. */
    private static Owner owner() {
        return new Owner();
    }

    /**
     * The registry is marked RESUMED in the constructor, because LiveData delivers only to owners
     * that are at least STARTED; without that mark neither list would receive anything.
     */
    private static class Owner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            registry.markState(Lifecycle.State.RESUMED);
        }

        void observe(String key, List<String> into) {
            // into::add appends each delivered value, so the list records deliveries in order.
            LiveDataBus.get().with(key, String.class).observe(this, into::add);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void comparatorsPutLettersInOrderAndTheRestLast() {
        List<MFriend> friends = new ArrayList<>();
        for (String letter : new String[]{"#", "c", "3", "A", "b"}) {
            // Each friend is built from one symbol, and the sorted order is read back through
            // getFirstLetter.
            friends.add(new MFriend(null, letter, null, null, letter, null, null));
        }
        friends.sort(new FriendListComparator());
        List<String> order = new ArrayList<>();
        for (MFriend f : friends) {
            order.add(f.getFirstLetter());
        }
        // Letters come first, ordered without regard to case (A, b, c), then the non-letter
        // entries '#' and '3'.
        assertEquals(Arrays.asList("A", "b", "c", "#", "3"), order);

        List<MGroupMember> members = new ArrayList<>();
        for (String name : new String[]{"9lives", "张三", "Bob", "#x", "apple"}) {
            MGroupMember m = new MGroupMember();
            m.setName(name);
            members.add(m);
        }
        members.sort(new GroupMemberListComparator());
        order.clear();
        for (MGroupMember m : members) {
            order.add(m.getName());
        }
        // Names that start with a Latin letter come first, ordered without regard to case, then
        // the name in Chinese characters, then the names that start with a digit or '#'.
        assertEquals(Arrays.asList("apple", "Bob", "张三", "9lives", "#x"), order);
    }
}
