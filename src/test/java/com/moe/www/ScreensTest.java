package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.moe.media.zxing.android.CaptureActivity;
import com.moe.network.AccountManager;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;
import com.moe.network.utils.Md5;
import com.moe.www.activity.AboutUsActivity;
import com.moe.www.activity.BlogDetailActivity;
import com.moe.www.activity.EditGroupRemarkNameActivity;
import com.moe.www.activity.FeedBackActivity;
import com.moe.www.activity.ForgetPasswordActivity;
import com.moe.www.activity.GalleryActivity;
import com.moe.www.activity.HomeActivity;
import com.moe.www.activity.LoginActivity;
import com.moe.www.activity.MomentActivity;
import com.moe.www.activity.NoSMSRegisterActivity;
import com.moe.www.activity.PersonalActivity;
import com.moe.www.activity.RegistSetHeadIMGActivity;
import com.moe.www.activity.RegisterActivity;
import com.moe.www.activity.ShowImageActivity;
import com.moe.www.activity.WebViewActivity;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.InputExtFragment;
import com.moe.www.fragment.home.DescoverFragment;
import com.moe.www.fragment.home.WebViewExtFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Screens that nothing in the code opens, and the placeholders of reachable screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    private static final String PAGE = "http://main-page.example:5010/api/page";

    @Before
    public void setUp() throws Exception {
        AppRunner.prepare();
    }

    private static Activity open(Class<? extends Activity> cls) throws Exception {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        AppRunner.texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String newPhone() {
        return "138" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** An account with a phone, as RegistSetHeadIMGActivity registers one over the app's HTTP API. */
    private static String registerWithPhone(String phone) throws Exception {
        Command command = new Command("register");
        command.setParam("nickname", "p" + phone);
        command.setParam("phone", phone);
        command.setParam("password", Md5.md5("secret"));
        HttpURLConnection http = (HttpURLConnection) new URL(MConstant.API_HOST + "/register").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("req=" + URLEncoder.encode(ByteUtils.byte2hex(command.toJSON().getBytes(StandardCharsets.UTF_8)), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
            return Command.parse(new String(ByteUtils.hex2byte(reader.readLine().trim()), StandardCharsets.UTF_8)).getStringParam("id");
        }
    }

    /** Hosts a fragment in a screen, as HomeActivity hosts its tabs. */
    private static void host(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppRunner.idle();
    }

    @Test
    public void loginLogsInWithTrimmedPasswordAndAsksForSmsCode() throws Exception {
        String phone = newPhone();
        String id = registerWithPhone(phone);
        LoginActivity login = (LoginActivity) open(LoginActivity.class);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.ll_code_login_top_btn).getVisibility());
        // SMS code tab: the code is asked for this phone
        ((EditText) login.findViewById(R.id.edit_code_login_phone)).setText(phone);
        login.findViewById(R.id.tv_btn_send_code).performClick();
        AppRunner.waitFor("code sent", 5000, () -> ShadowToast.showedCustomToast("验证码发送成功", R.id.tv_text_toast));
        assertNotNull(AppRunner.server().smsCode(phone));
        // register link
        findText(login.getWindow().getDecorView(), "注册账号").performClick();
        assertEquals(NoSMSRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // password tab
        ((EditText) login.findViewById(R.id.edit_login_phone)).setText(id);
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(" secret ");
        login.findViewById(R.id.tv_btn_login).performClick();
        AppRunner.waitFor("home", 10000, () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(Md5.md5("secret"), AccountManager.getPW());
    }

    @Test
    public void registerAsksForCodeThenSetsAvatarNameAndRegisters() throws Exception {
        String phone = newPhone();
        Activity register = open(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_mobile_phone)).setText(phone);
        register.findViewById(R.id.tv_btn_sms_code).performClick();
        AppRunner.waitFor("sms code", 5000, () -> AppRunner.server().smsCode(phone) != null);
        register.findViewById(R.id.tv_btn_register).performClick();
        Intent headIntent = shadowOf(register).getNextStartedActivityForResult().intent;
        Activity head = AppRunner.start(headIntent);
        assertEquals(RegistSetHeadIMGActivity.class, head.getClass());

        head.findViewById(R.id.icon_add_head_img).performClick();
        AppRunner.idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(head).getNextStartedActivityForResult().intent;
        Activity crop = AppRunner.start(cropIntent);
        shadowOf(head).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ((EditText) head.findViewById(R.id.edit_register_nickname)).setText("r" + phone);
        ((EditText) head.findViewById(R.id.edit_register_password)).setText("secret");
        // the upload runs in the background; register is sent once its path is known
        AppRunner.waitFor("registered", 10000, () -> {
            head.findViewById(R.id.tv_btn_register).performClick();
            return head.isFinishing();
        });
        String uid = shadowOf(head).getResultIntent().getStringExtra("uid");
        assertNotNull(uid);
        assertTrue(register.isFinishing());
        assertEquals(uid, shadowOf(register).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void placeholderScreensOpenWithTheirTitles() throws Exception {
        assertTrue(texts(open(AboutUsActivity.class)).contains("关于" + RuntimeEnvironment.getApplication().getString(R.string.app_name)));
        assertTrue(texts(open(FeedBackActivity.class)).contains("投诉建议"));
        assertNotNull(open(ForgetPasswordActivity.class).findViewById(R.id.iv_btn_back));
        assertNotNull(open(BlogDetailActivity.class).findViewById(R.id.iv_btn_back));
        assertNotNull(open(ShowImageActivity.class).findViewById(R.id.iv_btn_back));
    }

    @Test
    public void momentShowsDummyRowsAndItsMenu() throws Exception {
        Activity moment = open(MomentActivity.class);
        assertTrue(texts(moment).contains("朋友圈"));
        RecyclerView rows = moment.findViewById(R.id.lv_discover_list);
        assertEquals(21, rows.getAdapter().getItemCount());
        moment.findViewById(R.id.iv_title_more).performClick();
        AppRunner.idle();
        TextView album = findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
        assertNotNull(album);
        album.performClick();
        assertNull(shadowOf(moment).getNextStartedActivity());
    }

    @Test
    public void discoverOpensMomentsScanAndWebPage() throws Exception {
        Activity host = open(BlogDetailActivity.class);
        host((FragmentActivity) host, BaseFragment.newInstance(DescoverFragment.class));
        host.findViewById(R.id.tv_moment_item).performClick();
        assertEquals(MomentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.tv_scan_item).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        host.findViewById(R.id.tv_shack_item).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryOpensEmptyUntilPulled() throws Exception {
        Activity gallery = open(GalleryActivity.class);
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.lv_gallery_list)).getAdapter().getItemCount());
    }

    @Test
    public void webViewScreenAndX5FragmentLoadTheMainPage() throws Exception {
        Activity web = open(WebViewActivity.class);
        WebView view = web.findViewById(R.id.web_view);
        AppRunner.waitFor("main page", 5000, () -> PAGE.equals(shadowOf(view).getLastLoadedUrl()));

        Activity host = open(BlogDetailActivity.class);
        host((FragmentActivity) host, BaseFragment.newInstance(WebViewExtFragment.class));
        ViewGroup x5 = host.findViewById(R.id.web_view);
        WebView inner = (WebView) x5.getChildAt(0);
        AppRunner.waitFor("main page in X5", 5000, () -> PAGE.equals(shadowOf(inner).getLastLoadedUrl()));
    }

    @Test
    public void groupNicknameIsSetForTheCurrentGroup() throws Exception {
        AppRunner.login("g");
        String gid = ClientService.creatGroupWithName("grp").getResponse().getStringParam("groupid");
        MoeRoomDao.setCurrentRoomID(gid);
        Activity edit = open(EditGroupRemarkNameActivity.class);
        edit.findViewById(R.id.btn_update).performClick();
        assertTrue(ShadowToast.showedCustomToast("群昵称不可为空", R.id.tv_text_toast));
        ((EditText) edit.findViewById(R.id.edit_group_remark_name)).setText("小名");
        assertTrue(edit.findViewById(R.id.btn_update).isEnabled());
        edit.findViewById(R.id.btn_update).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void placeholderRowsAndButtonsDoNothing() throws Exception {
        AppRunner.login("p");
        AppRunner.waitFor("my user info", 6000, () -> com.db.service.MUserService.getInstance().find() != null);
        Activity home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Navigation", "我的"));
        while (shadowOf(home).getNextStartedActivity() != null) {
            // activities started before this screen
        }
        home.findViewById(R.id.rl_wallet_item).performClick();
        home.findViewById(R.id.rl_feed_back_item).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        Activity personal = open(PersonalActivity.class);
        ((View) personal.findViewById(R.id.tv_sign).getParent()).performClick();
        assertNull(shadowOf(personal).getNextStartedActivity());

        // the chat input's extra panel
        Activity host = open(BlogDetailActivity.class);
        host((FragmentActivity) host, BaseFragment.newInstance(InputExtFragment.class));
        View redPacket = host.findViewById(R.id.iv_select_red_package);
        assertNotNull(redPacket);
        assertFalse(redPacket.hasOnClickListeners());
    }
}
