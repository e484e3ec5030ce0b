/*
 * Drives the chat screen's emotion panel under Robolectric: emoji cells tapped into the input box
 * and sent as text, a received image turned into a sticker and then sent and deleted, and the
 * sticker page's pager counted for adapter changes after its view is made again. The chat tests
 * get a screen and its peer from MediaTest.chatWithPeer and read what reached the peer with
 * MediaTest.awaitMessage. Sticker state is read from the panel's grids and from the server through
 * ClientService.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.widget.view.NoHorizontalScrollerViewPager;
import com.moe.www.activity.BlogDetailActivity;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.EmotionExpFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The emoji and sticker panel of the chat input. */
@RunWith(RobolectricTestRunner.class)
public class EmotionTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.prepare();
    }

    @Test
    public void emojiTappedIntoBoxArrivesAsText() throws Exception {
        // A one-slot array lets chatWithPeer hand back the peer it connects, which the later send
        // and awaitMessage calls use.
        Peer[] peer = new Peer[1];
        Activity chat = MediaTest.chatWithPeer(peer);
        // Opens the panel; idling runs the work the click posts so the panel is shown before its
        // views are searched.
        chat.findViewById(R.id.iv_btn_emotion).performClick();
        AppRunner.idle();
        // Collects the GridViews under the panel in tree order; the first is taken as the emoji
        // grid, whose items are Strings.
        List<GridView> grids = MediaTest.views(chat.findViewById(R.id.ll_emotion_layout), GridView.class, new ArrayList<>());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_emotion_layout).getVisibility());
        GridView emoji = grids.get(0);
        String first = (String) emoji.getAdapter().getItem(0);
        // Three taps enter items 0, 1 and 2 in that order.
        emoji.performItemClick(null, 0, 0);
        emoji.performItemClick(null, 1, 1);
        emoji.performItemClick(null, 2, 2);
        // the last cell is the delete key: it takes off one emoji (two chars)
        emoji.performItemClick(null, emoji.getCount() - 1, 0);
        EditText box = chat.findViewById(R.id.edit_chatting_input);
        // Worked through: the box held item 0 + item 1 + item 2, the delete key took off item 2,
        // leaving item 0 followed by item 1.
        assertEquals(first + emoji.getAdapter().getItem(1), box.getText().toString());
        chat.findViewById(R.id.tv_emoji_send_btn).performClick();
        // The returned map holds the message the peer received, with its text under content, which
        // must equal the box.
        Map<String, Object> m = MediaTest.awaitMessage(peer[0], 1);
        assertEquals(first + emoji.getAdapter().getItem(1), m.get("content"));
    }

    @Test
    public void stickerAddedFromImageSendsAsImageAndIsDeleted() throws Exception {
        Peer[] peer = new Peer[1];
        Activity chat = MediaTest.chatWithPeer(peer);
        // The content is an image path with a query part, and the same string must come back when
        // the sticker is sent.
        String image = "c/sticker1.jpg?40,30";
        // The peer sends it to the logged-in user with type 2 and a fresh random message id.
        peer[0].send(CommandWrapper.sendMsg("msg", image, "peer-" + UUID.randomUUID(), MOEApplication.userInfo.getId(), 2));
        RecyclerView list = chat.findViewById(R.id.rl_chart_list);
        // Each poll measures and lays the list out at 1080x1800 so its rows are bound and the
        // first row's image view can report isShown.
        AppRunner.waitFor("image row", 20000, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1800);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.iv_chatting_other_img).isShown();
        });
        // Long-pressing the image opens a menu; its 添加收藏 row adds the image as a sticker, as the
        // count of 1 below shows.
        list.getChildAt(0).findViewById(R.id.iv_chatting_other_img).performLongClick();
        AppRunner.idle();
        MediaTest.click(ShadowDialog.getLatestDialog(), "添加收藏");
        AppRunner.idle();

        chat.findViewById(R.id.iv_btn_emotion).performClick();
        // Runs pending work for 200 ms before the tab strip is read.
        AppRunner.run(200);
        RecyclerView tabs = chat.findViewById(R.id.recyclerview_horizontal);
        // Child 1 of the tab strip is the sticker tab; the pager must follow to page 1.
        tabs.getChildAt(1).performClick();
        AppRunner.idle();
        NoHorizontalScrollerViewPager pager = chat.findViewById(R.id.vp_emotionview_layout);
        assertEquals(1, pager.getCurrentItem());
        GridView stickers = stickerGrid(chat);
        // Exactly one sticker: the image just added.
        assertEquals(1, stickers.getCount());
        stickers.getChildAt(0).findViewById(R.id.image_exp).performClick();
        Map<String, Object> m = MediaTest.awaitMessage(peer[0], 2);
        assertEquals(image, m.get("content"));

        // Long-press and confirm delete the sticker; afterwards the panel has no sticker grid and
        // the server's list from getExpList(0, 10) is empty.
        stickers.getChildAt(0).findViewById(R.id.image_exp).performLongClick();
        AppRunner.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_confirm).performClick();
        AppRunner.idle();
        assertEquals(null, stickerGrid(chat));
        Command left = ClientService.getExpList(0, 10).getResponse();
        assertEquals(0, ((List<?>) left.getParam("list", List.class)).size());
    }

    @Test
    public void stickerPageMadeAgainRebuildsOncePerAddedSticker() throws Exception {
        // BlogDetailActivity only hosts the fragment here, as a FragmentActivity with
        // android.R.id.content to add into.
        FragmentActivity host = (FragmentActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), BlogDetailActivity.class));
        Fragment page = BaseFragment.newInstance(EmotionExpFragment.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // its view is made again while the screen stays
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The pager is looked up after the re-attach, so it belongs to the page's second view.
        ViewPager pager = page.getView().findViewById(R.id.vp_complate_emotion_layout);
        int[] rebuilt = {0};
        // Counts adapter changes; the listener is added after the view is remade, so changes made
        // while building it are not counted.
        pager.addOnAdapterChangeListener((p, before, after) -> rebuilt[0]++);
        // One event on exp_add must give exactly one adapter change, even though the page's view
        // has been made twice.
        LiveDataBus.get().with("exp_add").setValue("");
        AppRunner.idle();
        assertEquals(1, rebuilt[0]);
    }

    /** The sticker page's grid (the second page of the panel), laid out; null when it has no page. */
    private static GridView stickerGrid(Activity chat) {
        // Lays the pager out at a fixed 1080x600 so its pages' grids are attached before they are
        // searched.
        View root = chat.findViewById(R.id.vp_emotionview_layout);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 600);
        List<GridView> grids = MediaTest.views(root, GridView.class, new ArrayList<>());
        for (GridView g : grids) {
            // Emoji grids hold String items, so the first non-empty grid whose first item is not a
            // String is the sticker grid; an emptied sticker grid is skipped, which is why the
            // test sees null after the deletion.
            if (g.getAdapter().getCount() > 0 && !(g.getAdapter().getItem(0) instanceof String)) {
                return g;
            }
        }
        return null;
    }
}
