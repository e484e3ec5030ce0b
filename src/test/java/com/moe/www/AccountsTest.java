package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.db.service.MFriendService;
import com.db.service.MGroupService;
import com.db.service.MUserService;
import com.moe.core.utils.ACache;
import com.moe.core.utils.FileManager;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.client.ClientManager;
import com.moe.network.client.NettyClient;
import com.moe.network.utils.Command;
import com.moe.network.utils.CommandWrapper;
import com.moe.network.utils.Md5;
import com.moe.www.activity.EasyLoginActivity;
import com.moe.www.activity.HomeActivity;
import com.moe.www.activity.LaunchActivity;
import com.moe.www.activity.LoginActivity;
import com.moe.www.activity.NoSMSRegisterActivity;
import com.moe.www.activity.RegistSetHeadIMGActivity;
import com.moe.www.activity.RegisterActivity;
import com.moe.www.activity.ResetPasswordActivity;
import com.moe.www.activity.SettingActivity;
import com.moe.www.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/** Accounts: register, log in, stay logged in, log out, change password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar views decode the cropped photo; one sandbox for all tests
public class AccountsTest {

    /** Activities of this test, destroyed afterwards so that their bus observers do not act in the next test. */
    private final List<Activity> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRunner.prepare();
        HomeActivity.homeActivity = null;
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void tearDown() {
        Collections.reverse(activities);
        for (Activity a : activities) {
            if (!a.isDestroyed()) {
                ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
            }
        }
        AppRunner.idle();
    }

    private static Activity easyLogin() throws Exception {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), EasyLoginActivity.class));
    }

    private static String name(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 6).replace("-", "");
    }

    private static String phone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, String text) {
        AppRunner.withText(a.getWindow().getDecorView(), text).performClick();
        AppRunner.idle();
    }

    /** Follows the started activities until one of the given class is reached (or 8 s pass); returns the last. */
    private static Activity reach(Activity from, Class<?> target) throws Exception {
        Activity current = from;
        long end = System.currentTimeMillis() + 20000;
        while (current.getClass() != target && System.currentTimeMillis() < end) {
            AppRunner.run(100);
            Activity started = AppRunner.next(current);
            current = started == null ? current : started;
        }
        return current;
    }

    private static Activity logInOnEasyLogin(String id, String password) throws Exception {
        Activity login = easyLogin();
        type(login, R.id.edit_login_phone_easy_login, id);
        type(login, R.id.edit_login_password_easy_login, password);
        login.findViewById(R.id.tv_btn_login_easy_login).performClick();
        return login;
    }

    /** Registers over the HTTP API with a phone number, as NoSMSRegisterActivity does; returns the id. */
    private static String registerWithPhone(String phone, String password) throws Exception {
        return Peer.register(name("ph"), password, phone);
    }

    /** Taps the avatar, picks 相册, returns a photo from the gallery, lets the crop screen crop it and waits for the upload. */
    private static void pickAvatar(Activity a) throws Exception {
        a.findViewById(R.id.icon_add_head_img).performClick();
        AppRunner.idle();
        AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(a).getNextStartedActivity();
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup();
        shadowOf(a).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        AppRunner.waitFor("avatar upload", 20000, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registerThenReachHome() throws Exception {
        Activity login = easyLogin();
        login.findViewById(R.id.ll_regist_tab).performClick();
        AppRunner.idle();
        ((EditText) login.findViewById(R.id.edit_login_name_easy_regist)).setText("neo" + System.nanoTime() % 10000);
        ((EditText) login.findViewById(R.id.edit_login_password_easy_regist)).setText("secret1");
        login.findViewById(R.id.tv_btn_register_easy_regist).performClick();
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
    }

    @Test
    public void registerWithAvatarFillsTheLoginScreen() throws Exception {
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(login, "注册账号");
        Intent open = shadowOf(login).getNextStartedActivity();
        Activity register = AppRunner.start(open);
        pickAvatar(register);
        type(register, R.id.edit_register_phone, phone());
        type(register, R.id.edit_register_nickname, name("av"));
        type(register, R.id.edit_register_password, "secret2");
        register.findViewById(R.id.tv_btn_register).performClick();
        AppRunner.waitFor("registered", 20000, register::isFinishing);
        shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        String id = ((EditText) login.findViewById(R.id.edit_login_phone)).getText().toString();
        new Peer(id, "secret2").close();
    }

    @Test
    public void registerWithSmsCodeThenAvatar() throws Exception {
        String phone = "199" + phone().substring(3);
        Activity first = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        type(first, R.id.register_mobile_phone, phone);
        click(first, "获取验证码");
        AppRunner.waitFor("sms code", 20000, () -> AppRunner.server().smsCode(phone) != null);
        type(first, R.id.edit_register_sms_code, "1" + AppRunner.server().smsCode(phone));
        click(first, "下一步");
        AppRunner.waitFor("wrong code refused", 20000, () -> "验证码错误".equals(LiveDataBus.get().with("regist-code").getValue()));
        assertNull(shadowOf(first).getNextStartedActivity());
        type(first, R.id.edit_register_sms_code, AppRunner.server().smsCode(phone));
        click(first, "下一步");
        AppRunner.waitFor("code checked", 20000, () -> shadowOf(first).peekNextStartedActivity() != null);
        Activity second = AppRunner.next(first);
        assertEquals(RegistSetHeadIMGActivity.class, second.getClass());
        pickAvatar(second);
        type(second, R.id.edit_register_nickname, name("sms"));
        type(second, R.id.edit_register_password, "secret3");
        second.findViewById(R.id.tv_btn_register).performClick();
        AppRunner.waitFor("registered", 20000, second::isFinishing);
        assertNotNull(shadowOf(second).getResultIntent().getStringExtra("uid"));
        Activity login = logInOnEasyLogin(phone, "secret3");
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
    }

    @Test
    public void noSmsRegisterTakesA182NumberAndKeepsTheCameraPhotoOverRecreation() throws Exception {
        ActivityController<NoSMSRegisterActivity> controller = Robolectric.buildActivity(NoSMSRegisterActivity.class).setup();
        type(controller.get(), R.id.edit_register_phone, "182" + phone().substring(3));
        type(controller.get(), R.id.edit_register_nickname, name("nb"));
        type(controller.get(), R.id.edit_register_password, "secret8");
        controller.get().findViewById(R.id.tv_btn_register).performClick();
        assertEquals("需要上传头像", AppRunner.toast());
        // the camera is open while the screen is recreated (rotated), then gives its photo back
        Uri cropped = AppRunner.photoOverRecreation(controller, R.id.icon_add_head_img);
        assertEquals(new File(FileManager.MOE_IMG_CACHE_DIR), new File(cropped.getPath()).getParentFile());
    }

    @Test
    public void recreatedLoginScreenStillSwitchesToRegister() throws Exception {
        ActivityController<EasyLoginActivity> controller = Robolectric.buildActivity(EasyLoginActivity.class).setup();
        controller.recreate();
        controller.get().findViewById(R.id.ll_regist_tab).performClick();
        AppRunner.idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("regist").isVisible());
        assertFalse(controller.get().getSupportFragmentManager().findFragmentByTag("login").isVisible());
    }

    @Test
    public void logInWithIdReachesHome() throws Exception {
        String id = Peer.register(name("id"), "secret4");
        Activity login = logInOnEasyLogin(id, "secret4");
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
        assertEquals(id, AccountManager.getLastUserId());
        assertEquals(Md5.md5("secret4"), AccountManager.getPW());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        String id = Peer.register(name("wr"), "secret5");
        Activity login = logInOnEasyLogin(id, "wrong");
        AppRunner.waitFor("error", 20000, () -> ShadowToast.getLatestToast() != null && "密码错误".equals(AppRunner.toast()));
        assertEquals(EasyLoginActivity.class, AppRunner.follow(login, 1500).getClass());
        assertNotEquals(NettyClient.ClientState.AUTH, ClientManager.getClient().getState());
        assertEquals("", AccountManager.getPW());
    }

    @Test
    public void smsCodeLogInOnLoginActivity() throws Exception {
        String phone = phone();
        registerWithPhone(phone, "secret6");
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // the code tab (switchTab has no body in this build, so the tab is shown as it would show it)
        login.findViewById(R.id.layout_pw_input_login).setVisibility(View.GONE);
        login.findViewById(R.id.layout_code_input_login).setVisibility(View.VISIBLE);
        type(login, R.id.edit_code_login_phone, phone);
        login.findViewById(R.id.tv_btn_send_code).performClick();
        AppRunner.waitFor("sms code", 20000, () -> AppRunner.server().smsCode(phone) != null);
        AppRunner.waitFor("code sent", 20000, () -> ShadowToast.getLatestToast() != null && "验证码发送成功".equals(AppRunner.toast()));
        type(login, R.id.edit_code_login_password, AppRunner.server().smsCode(phone));
        AppRunner.run(300);
        login.findViewById(R.id.tv_btn_login).performClick();
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
        assertEquals(phone, AccountManager.getLastUserId());
    }

    @Test
    public void passwordLogInOnLoginActivityStoresTheTrimmedPassword() throws Exception {
        String id = Peer.register(name("la"), "secret7");
        Activity login = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.edit_login_phone, id);
        type(login, R.id.edit_login_password, "secret7 ");
        login.findViewById(R.id.tv_btn_login).performClick();
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
        assertEquals(Md5.md5("secret7"), AccountManager.getPW());
    }

    @Test
    public void weChatSaysNotInstalledAndItsAnswerLogsInOrFails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyLoginActivity.class);
        ActivityController<EasyLoginActivity> controller = Robolectric.buildActivity(EasyLoginActivity.class, intent).setup();
        controller.get().findViewById(R.id.iv_wx_login).performClick();
        AppRunner.idle();
        assertEquals("您还未安装微信客户端", AppRunner.toast());

        // WeChat's answers, as its SDK hands them on once it has checked the intent
        WXEntryActivity cancelled = Robolectric.setupActivity(WXEntryActivity.class);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(answer);
        AppRunner.idle();
        assertTrue(cancelled.isFinishing());
        assertEquals("微信登录失败,请稍后重试", AppRunner.toast());

        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        answer.openId = "oid" + UUID.randomUUID();
        entry.onResp(answer);
        AppRunner.idle();
        assertTrue(entry.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.newIntent(shadowOf(entry).getNextStartedActivity());
        assertEquals(HomeActivity.class, reach(controller.get(), HomeActivity.class).getClass());
        assertEquals(answer.openId, AccountManager.getWxLoginOpenId());
        AppRunner.waitFor("the server's WeChat user", 20000, () -> MUserService.getInstance().find() != null
                && MUserService.getInstance().find().getNickname().startsWith("微信用户"));
    }

    @Test
    public void relaunchWithStoredLoginReachesHome() throws Exception {
        String id = AppRunner.login("re");
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.waitFor("login marker", 20000, () -> ACache.get(app).getAsString("login") != null);
        // a later start of the app: the marker has expired and the client is not connected
        ACache.get(app).put("login", "login_success", -1);
        ClientManager.getClient().disconnect(false, NettyClient.ClientDisconnectState.InLaunch);
        Intent launch = new Intent(app, LaunchActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(HomeActivity.class, reach(AppRunner.start(launch), HomeActivity.class).getClass());
        AppRunner.waitFor("logged in", 20000, () -> ClientManager.getClient().getState() == NettyClient.ClientState.AUTH);
        assertEquals(id, MOEApplication.userInfo.getId());
    }

    @Test
    public void relaunchRightAfterLogoutOpensLoginNotHome() throws Exception {
        AppRunner.login("rl");
        Application app = RuntimeEnvironment.getApplication();
        // logged out within the login marker's 5 s, then the app is started again
        AccountManager.clearUserToken();
        ClientManager.getClient().disconnect(false, NettyClient.ClientDisconnectState.InLaunch);
        ACache.get(app).put("login", "login_success", 5);
        Activity launch = AppRunner.start(new Intent(app, LaunchActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.run(1500);
        assertEquals(EasyLoginActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void droppedConnectionLogsInAgain() throws Exception {
        String id = AppRunner.login("dr");
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // the same account signs in elsewhere: the server closes the app's connection
        Peer other = new Peer(id, "secret");
        AppRunner.waitFor("dropped", 20000, () -> ClientManager.getClient().getState() != NettyClient.ClientState.AUTH);
        AppRunner.waitFor("logged in again", 20000, () -> ClientManager.getClient().getState() == NettyClient.ClientState.AUTH);
        other.close();
        assertNotNull(HomeActivity.homeActivity);
        assertEquals(Md5.md5("secret"), AccountManager.getPW());
    }

    @Test
    public void failedReloginLogsOut() throws Exception {
        String id = AppRunner.login("fo");
        Activity home = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // the password is changed on another device, which drops the app's connection
        Peer other = new Peer(id, "secret");
        Command change = new Command("userUpdatePasswordProfile");
        change.setParam("password", Md5.md5("changed"));
        assertTrue(other.send(change).getBooleanParam("result"));
        other.close();
        AppRunner.waitFor("forced logout", 20000, home::isFinishing);
        assertEquals(EasyLoginActivity.class, AppRunner.next(home).getClass());
        assertEquals("", AccountManager.getPW());
        assertNotEquals(NettyClient.ClientState.AUTH, ClientManager.getClient().getState());
    }

    @Test
    public void logInLoadsProfileFriendsAndGroups() throws Exception {
        String nickname = name("ld");
        String id = Peer.register(nickname, "secret");
        Peer pal = Peer.create("pal");
        Peer me = new Peer(id, "secret");
        pal.send(CommandWrapper.friendAddCommand(id));
        me.send(CommandWrapper.friendAllowAddCommand(pal.id));
        me.close();
        String gid = pal.send(CommandWrapper.groupCreateCommand(name("grp"))).getStringParam("groupid");
        pal.send(CommandWrapper.groupAddMemberCommand(gid, Collections.singletonList(id)));
        pal.close();
        Activity login = logInOnEasyLogin(id, "secret");
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
        AppRunner.waitFor("account data", 20000, () -> MFriendService.getInstance().find(pal.id) != null
                && MGroupService.getInstance().find(gid) != null
                && MUserService.getInstance().find() != null && nickname.equals(MUserService.getInstance().find().getNickname()));
    }

    @Test
    public void logoutReturnsToLoginAndClearsPassword() throws Exception {
        AppRunner.login("lo");
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Activity setting = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(setting, "退出登录");
        assertEquals(EasyLoginActivity.class, AppRunner.next(setting).getClass());
        assertEquals("", AccountManager.getPW());
        assertEquals(NettyClient.ClientState.DISCONNECT, ClientManager.getClient().getState());
        AppRunner.run(2500);
        assertEquals(NettyClient.ClientState.DISCONNECT, ClientManager.getClient().getState());
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        String id = AppRunner.login("cp");
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Activity setting = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(setting, "修改密码");
        Activity reset = AppRunner.next(setting);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        type(reset, R.id.edit_new_pw, "newsecret");
        reset.findViewById(R.id.tv_title_more).performClick();
        AppRunner.waitFor("saved", 20000, reset::isFinishing);
        assertEquals(Md5.md5("newsecret"), AccountManager.getPW());
        Activity again = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        click(again, "退出登录");
        Activity login = logInOnEasyLogin(id, "newsecret");
        assertEquals(HomeActivity.class, reach(login, HomeActivity.class).getClass());
    }
}
