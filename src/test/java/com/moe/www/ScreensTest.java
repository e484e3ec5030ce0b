/*
 * Opens screens directly by class, including ones with no entry point, and checks their titles,
 * lists, navigation targets and placeholder controls. Fragments are added on top of a
 * BlogDetailActivity, which serves as a plain FragmentActivity host. Started activities are read
 * from Robolectric's queue instead of being run, except where AppRunner.start is used. Only the
 * group and placeholder tests log in; the rest run with just AppRunner.prepare.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.moe.media.zxing.android.CaptureActivity;
import com.moe.network.ClientService;
import com.moe.widget.smart_refresh_util.SmartRefreshLayout;
import com.moe.www.activity.AboutUsActivity;
import com.moe.www.activity.BlogDetailActivity;
import com.moe.www.activity.EditGroupRemarkNameActivity;
import com.moe.www.activity.FeedBackActivity;
import com.moe.www.activity.ForgetPasswordActivity;
import com.moe.www.activity.GalleryActivity;
import com.moe.www.activity.HomeActivity;
import com.moe.www.activity.MomentActivity;
import com.moe.www.activity.PersonalActivity;
import com.moe.www.activity.ShowImageActivity;
import com.moe.www.activity.WebViewActivity;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.InputExtFragment;
import com.moe.www.fragment.home.DiscoverFragment;
import com.moe.www.fragment.home.WebViewExtFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** Screens that nothing in the code opens, and the placeholders of reachable screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * URL that both the web view screen and the X5 fragment must load.
     */
    private static final String PAGE = "http://main-page.example:5010/api/page";

    @Before
    public void setUp() throws Exception {
        AppRunner.prepare();
    }

    private static Activity open(Class<? extends Activity> cls) throws Exception {
        // Started with an explicit intent from the application context, as no screen in the app
        // links here.
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Hosts a fragment in a screen, as HomeActivity hosts its tabs. */
    private static void host(FragmentActivity activity, Fragment fragment) {
        // commitNow adds the fragment synchronously over the host's content, so the host's
        // findViewById finds the fragment's views right after this call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppRunner.idle();
    }

    @Test
    public void placeholderScreensOpenWithTheirTitles() throws Exception {
        // The About title is 关于 followed by the app_name resource.
        assertTrue(AppRunner.texts(open(AboutUsActivity.class)).contains("关于" + RuntimeEnvironment.getApplication().getString(R.string.app_name)));
        assertTrue(AppRunner.texts(open(FeedBackActivity.class)).contains("投诉建议"));
        // These three screens have no title text to check, only a back button.
        assertNotNull(open(ForgetPasswordActivity.class).findViewById(R.id.iv_btn_back));
        assertNotNull(open(BlogDetailActivity.class).findViewById(R.id.iv_btn_back));
        assertNotNull(open(ShowImageActivity.class).findViewById(R.id.iv_btn_back));
    }

    @Test
    public void momentShowsDummyRowsAndItsMenu() throws Exception {
        Activity moment = open(MomentActivity.class);
        assertTrue(AppRunner.texts(moment).contains("朋友圈"));
        RecyclerView rows = moment.findViewById(R.id.lv_discover_list);
        // The moment list starts with 21 rows.
        assertEquals(21, rows.getAdapter().getItemCount());
        // a pull to refresh shows the same rows again, not twice over
        SmartRefreshLayout frame = moment.findViewById(R.id.rf_frame_discover_list);
        // Gives the frame a fixed 1080 x 1800 size and layout before the pull gesture is
        // simulated.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 1800);
        AppRunner.pullDown(frame);
        assertTrue(frame.isRefreshing());
        AppRunner.waitFor("refreshed", 20000, () -> !frame.isRefreshing());
        // Still 21 after the refresh ends, so a refresh replaces the rows instead of appending
        // them.
        assertEquals(21, rows.getAdapter().getItemCount());
        moment.findViewById(R.id.iv_title_more).performClick();
        AppRunner.idle();
        // The menu is a popup window, so its album entry is looked up in the latest popup's
        // content.
        View album = AppRunner.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
        assertNotNull(album);
        album.performClick();
        // Tapping the album entry starts no screen.
        assertNull(shadowOf(moment).getNextStartedActivity());
    }

    @Test
    public void discoverOpensMomentsScanAndWebPage() throws Exception {
        Activity host = open(BlogDetailActivity.class);
        // BlogDetailActivity only hosts the discover fragment here.
        host((FragmentActivity) host, BaseFragment.newInstance(DiscoverFragment.class));
        host.findViewById(R.id.tv_moment_item).performClick();
        // Moments and the shake row use plain starts, while scan is started for a result.
        assertEquals(MomentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.tv_scan_item).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        host.findViewById(R.id.tv_shack_item).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryOpensEmptyUntilPulled() throws Exception {
        Activity gallery = open(GalleryActivity.class);
        // The gallery adapter is empty until a pull.
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.lv_gallery_list)).getAdapter().getItemCount());
    }

    @Test
    public void webViewScreenAndX5FragmentLoadTheMainPage() throws Exception {
        Activity web = open(WebViewActivity.class);
        WebView view = web.findViewById(R.id.web_view);
        AppRunner.waitFor("main page", 20000, () -> PAGE.equals(shadowOf(view).getLastLoadedUrl()));

        Activity host = open(BlogDetailActivity.class);
        host((FragmentActivity) host, BaseFragment.newInstance(WebViewExtFragment.class));
        // The X5 view is a container whose first child is the real WebView.
        ViewGroup x5 = host.findViewById(R.id.web_view);
        WebView inner = (WebView) x5.getChildAt(0);
        AppRunner.waitFor("main page in X5", 20000, () -> PAGE.equals(shadowOf(inner).getLastLoadedUrl()));
        // a file page's scripts can't read other files
        assertFalse(inner.getSettings().getAllowFileAccessFromFileURLs());
    }

    @Test
    public void groupNicknameIsSetForTheCurrentGroup() throws Exception {
        AppRunner.login("g");
        // The group id from the server's reply becomes the current room before the edit screen
        // opens, because the screen edits the current group.
        String gid = ClientService.creatGroupWithName("grp").getResponse().getStringParam("groupid");
        MoeRoomDao.setCurrentRoomID(gid);
        Activity edit = open(EditGroupRemarkNameActivity.class);
        edit.findViewById(R.id.btn_update).performClick();
        // Submitting an empty name only shows a toast and keeps the screen open.
        assertTrue(ShadowToast.showedCustomToast("群昵称不可为空", R.id.tv_text_toast));
        ((EditText) edit.findViewById(R.id.edit_group_remark_name)).setText("小名");
        assertTrue(edit.findViewById(R.id.btn_update).isEnabled());
        edit.findViewById(R.id.btn_update).performClick();
        // A non-empty name finishes the screen with RESULT_OK.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void placeholderRowsAndButtonsDoNothing() throws Exception {
        AppRunner.login("p");
        AppRunner.waitFor("my user info", 20000, () -> com.db.service.MUserService.getInstance().find() != null);
        Activity home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Navigation", "我的"));
        // Drains every activity started while home was set up, so the assertion below sees only
        // what the row clicks start.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // activities started before this screen
        }
        home.findViewById(R.id.rl_wallet_item).performClick();
        home.findViewById(R.id.rl_feed_back_item).performClick();
        // Neither the wallet row nor the feedback row starts a screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        Activity personal = open(PersonalActivity.class);
        ((View) personal.findViewById(R.id.tv_sign).getParent()).performClick();
        assertNull(shadowOf(personal).getNextStartedActivity());

        // the chat input's extra panel
        Activity host = open(BlogDetailActivity.class);
        host((FragmentActivity) host, BaseFragment.newInstance(InputExtFragment.class));
        View redPacket = host.findViewById(R.id.iv_select_red_package);
        assertNotNull(redPacket);
        // The red packet icon exists but has no click listener.
        assertFalse(redPacket.hasOnClickListeners());
    }
}
