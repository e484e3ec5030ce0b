/*
 * Drives the app's profile, QR code, notification, cache, home page and logout screens end to end
 * under Robolectric, with native graphics so real bitmaps can be drawn, read and decoded. setUp
 * logs in a fresh account and keeps its id in myId. It then waits until MUserService holds the
 * user row, because several tests read that row directly. Each test starts activities through
 * AppRunner, clicks their views, and feeds results back by hand with shadowOf(...).receiveResult.
 * It then polls with AppRunner.waitFor until the screen, the local database, the Glide caches or
 * the server, queried through a Peer, shows the change.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.google.zxing.BinaryBitmap;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.ImageUtil;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.moe.core.utils.SharedUtil;
import com.moe.media.zxing.android.CaptureActivity;
import com.moe.network.utils.CommandWrapper;
import com.moe.www.activity.BarCodeActivity;
import com.moe.www.activity.EasyLoginActivity;
import com.moe.www.activity.FriendDetailActivity;
import com.moe.www.activity.HomeActivity;
import com.moe.www.activity.NotificationManageActivity;
import com.moe.www.activity.PersonalActivity;
import com.moe.www.activity.SettingActivity;
import com.moe.www.activity.UpdateNickNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Me, profile, QR codes, settings, home web page, push alias. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Account id that AppRunner.login returns in setUp; screen labels, QR contents and server
     * replies are all compared against it.
     */
    private String myId;

    @Before
    public void setUp() throws Exception {
        // The runner is prepared before login, so the login runs against a fresh environment.
        AppRunner.prepare();
        myId = AppRunner.login("me");
        // The test fails if the local user row is still missing after 20000 ms; without this wait,
        // find() could return null in the tests.
        AppRunner.waitFor("my user info", 20000, () -> com.db.service.MUserService.getInstance().find() != null);
    }

    /** Home opened on the given tab, as HomeActivity.open(context, tag) does. */
    private static HomeActivity home(String tab) throws Exception {
        // The "Navigation" extra selects the opening tab by its display name, such as 我的 or 主页.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Navigation", tab);
        return (HomeActivity) AppRunner.start(intent);
    }

    /**
     * The view must exist and be a TextView, otherwise this throws instead of returning text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // The row stride equals the width, so the pixel at (x, y) lands at index y * width + x.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer thresholds the luminance into black and white for the reader; if no code
        // is found, decode throws and the test fails rather than returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A phone's media store: PersonalActivity asks it for a cropped file's row (none here). */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns a cursor with the requested columns and no rows, so a lookup for the cropped
            // file finds nothing.
            return new MatrixCursor(projection);
        }
        /**
         * Type lookups, inserts, deletes and updates are no-ops that report nothing changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void nicknameChangeShowsOnMeAndOnServer() throws Exception {
        HomeActivity home = home("我的");
        // The header shows the account id with the 账号 prefix.
        assertEquals("账号: " + myId, text(home, R.id.tv_id_mine_head_item));
        // Tapping the header opens the personal screen, and AppRunner.next hands back the screen
        // that the tap started.
        home.findViewById(R.id.ll_user_profile_root).performClick();
        Activity personal = AppRunner.next(home);
        ((ViewGroup) personal.findViewById(R.id.tv_name_personal).getParent()).performClick();
        Activity edit = AppRunner.next(personal);
        assertEquals(UpdateNickNameActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.edit_update_uname)).setText("新名字");
        // The title bar's more button submits the new nickname.
        edit.findViewById(R.id.tv_title_more).performClick();
        // The Me tab, still alive behind the edit screen, updates asynchronously, so this polls;
        // the personal screen must already agree once the wait ends.
        AppRunner.waitFor("name on 我的", 20000, () -> text(home, R.id.tv_name_mine_head_item).equals("新名字"));
        assertEquals("新名字", text(personal, R.id.tv_name_personal));
        // A second account asks the server for this user's profile, so the check covers the upload
        // and not just local state; try-with-resources closes the peer.
        try (Peer peer = Peer.create("other")) {
            AppRunner.waitFor("server name", 20000,
                    () -> "新名字".equals(peer.send(CommandWrapper.getUserProfileCommand(myId)).getStringParam("nickname")));
        }
    }

    @Test
    public void avatarFromAlbumIsCroppedUploadedAndSaved() throws Exception {
        // Registers the empty media store under the "media" authority, so PersonalActivity's query
        // for the cropped file gets no rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Activity personal = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        personal.findViewById(R.id.iv_head_img).performClick();
        // Runs pending work so the photo source dialog is showing before it is searched.
        AppRunner.idle();
        AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        // The picker must have been started for a result, otherwise receiveResult could not route
        // the answer back to this screen.
        Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A 400 x 300 solid red PNG in the cache folder serves as the picked album image.
        Bitmap face = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file URI as the picker's result makes the screen start its crop step next.
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(personal).getNextStartedActivityForResult().intent;
        // The crop activity is actually run, and its own result code and intent are passed back
        // unchanged.
        Activity crop = AppRunner.start(cropIntent);
        shadowOf(personal).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload is done once the stored avatar is a "u/" path other than the default
        // "u/default.jpg".
        AppRunner.waitFor("avatar saved", 20000,
                () -> com.db.service.MUserService.getInstance().find().getAvatar().startsWith("u/")
                        && !com.db.service.MUserService.getInstance().find().getAvatar().equals("u/default.jpg"));
        // Read once after the wait, so the server check compares against one fixed value.
        String avatar = com.db.service.MUserService.getInstance().find().getAvatar();
        try (Peer peer = Peer.create("other")) {
            AppRunner.waitFor("server avatar", 20000,
                    () -> avatar.equals(peer.send(CommandWrapper.getUserProfileCommand(myId)).getStringParam("headimg")));
        }
    }

    @Test
    public void cancelledCropClosesTheDialogAndACameraPhotoOutlivesRecreation() throws Exception {
        // A controller is kept so the same screen can be recreated later in the test.
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class).setup();
        controller.get().findViewById(R.id.iv_head_img).performClick();
        AppRunner.idle();
        AppRunner.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // Only the URI matters here, because the crop that follows is cancelled; the file is not
        // written in this test.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadowOf(controller.get()).getNextStartedActivity();
        // A cancelled crop returns no data intent.
        shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the camera is open while the screen is recreated (rotated), then gives its photo back
        controller.recreate();
        Uri source = AppRunner.photoOverRecreation(controller, R.id.iv_head_img);
        // Wrapping both paths in File normalises them, so a trailing separator in
        // MOE_IMG_CACHE_DIR does not break the comparison of the photo's folder.
        assertEquals(new File(FileManager.MOE_IMG_CACHE_DIR), new File(source.getPath()).getParentFile());
    }

    @Test
    public void myQrCodeDecodesToMyIdAndScanningItOpensMyProfile() throws Exception {
        HomeActivity home = home("我的");
        // The code screen is started with the home screen as its context.
        Activity code = AppRunner.start(new Intent(home, BarCodeActivity.class));
        ImageView qr = code.findViewById(R.id.iv_qr_code);
        // drawn again with my avatar (the server's default, grey blue) in the middle
        AppRunner.waitFor("QR code with avatar", 20000, () -> showsServerImage(qr));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The QR payload is "user@" followed by the account id.
        assertEquals("user@" + myId, decodeQr(bitmap));

        // The decoded bitmap is saved as a PNG so the scanner can read it back through its album
        // option.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This row on the Me tab starts the scanner for a result, which the next line checks.
        home.findViewById(R.id.rl_moment_item).performClick();
        Intent scanIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity scan = AppRunner.start(scanIntent);
        assertEquals(CaptureActivity.class, scan.getClass());
        AppRunner.withText(scan.getWindow().getDecorView(), "相册").performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // After decoding a picked image, the scanner finishes at once, and its result is forwarded
        // to home by hand.
        assertTrue(scan.isFinishing());
        shadowOf(home).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Activity profile = AppRunner.next(home);
        assertEquals(FriendDetailActivity.class, profile.getClass());
        List<String> texts = new ArrayList<>();
        AppRunner.texts(profile.getWindow().getDecorView(), texts);
        // The full list of texts is the failure message, so a mismatch shows what the screen did
        // contain.
        assertTrue(texts.toString(), texts.contains("用户账号: " + myId));
    }

    /** The server's grey-blue default image in the middle (the placeholder is plain grey). */
    private static boolean showsServerImage(ImageView view) {
        // True only when the centre pixel's blue is more than 20 above its red: a grey
        // (128,128,128) gives 128 > 148, false, while (100,120,160) gives 160 > 120, true.
        return view.getDrawable() instanceof BitmapDrawable
                && Color.blue(centre(((BitmapDrawable) view.getDrawable()).getBitmap())) > Color.red(centre(((BitmapDrawable) view.getDrawable()).getBitmap())) + 20;
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel, for example (200, 150) in a 400 x 300 bitmap
        // and (0, 0) in a 1 x 1 one.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void muteIsSentAndKept() throws Exception {
        HomeActivity home = home("我的");
        home.findViewById(R.id.rl_notify_item).performClick();
        Activity notify = AppRunner.next(home);
        Switch mute = notify.findViewById(R.id.sw_notification_mute);
        // A new account starts unmuted.
        assertTrue(!mute.isChecked());
        mute.performClick();
        AppRunner.idle();
        // A fresh screen instance has to read the saved switch state, not the old view's.
        Activity again = AppRunner.start(new Intent(home, NotificationManageActivity.class));
        assertTrue(((Switch) again.findViewById(R.id.sw_notification_mute)).isChecked());
        // Logging in as this account itself lets userInfoCommand report its own mute flag, which
        // must become 1.
        try (Peer me = new Peer(myId, "secret")) {
            AppRunner.waitFor("server mute", 20000, () -> me.send(CommandWrapper.userInfoCommand()).getIntParam("mute") == 1);
        }
    }

    /** Entries (not the journal) in the disk cache folder that ImageUtil's Glide writes. */
    private static int cachedImages(File dir) {
        // Only names ending in ".0" count, which leaves out the journal; list returns null when
        // the folder is missing, and that counts as 0.
        String[] names = dir.list((d, name) -> name.endsWith(".0"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void clearCacheEmptiesTheCachesThatTheLoadsUse() throws Exception {
        // As in a new process: ImageUtil sets its Glide up again for this test's application
        // (Robolectric gives each test its own cache folder, and a torn-down one stays gone).
        Glide.tearDown();
        // The field names must match ImageUtil's private statics, otherwise setStaticField throws.
        ReflectionHelpers.setStaticField(ImageUtil.class, "glide", null);
        ReflectionHelpers.setStaticField(ImageUtil.class, "context", RuntimeEnvironment.getApplication());
        ActivityController<PersonalActivity> profile = Robolectric.buildActivity(PersonalActivity.class).setup();
        ImageView avatar = profile.get().findViewById(R.id.iv_head_img);
        AppRunner.waitFor("avatar shown", 20000, () -> showsServerImage(avatar));
        // Glide's disk cache lives in GlideCache under this application's cache folder.
        File cacheDir = new File(profile.get().getCacheDir(), "GlideCache");
        AppRunner.waitFor("avatar on disk", 20000, () -> cachedImages(cacheDir) > 0);
        // The screen is destroyed before the memory cache is read, so the assertion checks that
        // the decoded avatar remains cached after its screen is gone.
        profile.pause().stop().destroy();
        // The memory cache is taken from the private memoryCache field of the Glide instance that
        // ImageUtil returns.
        MemoryCache memory = ReflectionHelpers.getField(ImageUtil.get(), "memoryCache");
        assertTrue(memory.getCurrentSize() > 0);
        HomeActivity home = home("我的");
        ImageView mine = home.findViewById(R.id.iv_avatar_mine_head_item);
        AppRunner.waitFor("Me tab avatar shown", 20000, () -> showsServerImage(mine));
        home.findViewById(R.id.rl_clear_cache_item).performClick();
        assertTrue(ShadowToast.showedCustomToast("清理完毕", R.id.tv_text_toast));
        // The memory cache is empty right after the click, while the disk cache is cleared
        // asynchronously, hence the wait below.
        assertEquals(0, memory.getCurrentSize());
        AppRunner.waitFor("disk cache cleared", 20000, () -> cachedImages(cacheDir) == 0);
        Activity again = AppRunner.start(new Intent(home, PersonalActivity.class));
        ImageView reloaded = again.findViewById(R.id.iv_head_img);
        // A new load must show the avatar again and write it back to disk.
        AppRunner.waitFor("avatar loaded again", 20000, () -> showsServerImage(reloaded) && cachedImages(cacheDir) > 0);
    }

    @Test
    public void homeTabLoadsTheServersPage() throws Exception {
        HomeActivity home = home("主页");
        WebView web = home.findViewById(R.id.web_view);
        String page = "http://main-page.example:5010/api/page";
        // The tab must load the server's page URL, held in page, within 20 seconds.
        AppRunner.waitFor("main page", 20000, () -> page.equals(shadowOf(web).getLastLoadedUrl()));
        web.loadUrl("http://main-page.example:5010/api/other");
        // Lets 1100 ms of app time pass after navigating away, before the home button is pressed.
        AppRunner.run(1100);
        home.findViewById(R.id.iv_home).performClick();
        // The home button loads the main page URL again.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        home.findViewById(R.id.iv_refresh).performClick();
        // The refresh button reloads the current page rather than loading a URL.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void pushAliasSetOnHomeAndClearedOnLogout() throws Exception {
        HomeActivity home = home("我的");
        // Mode 0 is MODE_PRIVATE; after the home screen opens, this file holds the push alias and
        // tags.
        android.content.SharedPreferences jpush = home.getSharedPreferences("jpush_stand_in", 0);
        assertEquals(myId, jpush.getString("alias", null));
        assertTrue(jpush.getStringSet("tags", null).contains("vip"));
        // SharedUtil records the outcome of setting the alias under the "alias" key.
        assertEquals("success", SharedUtil.getString(home, "alias"));
        home.findViewById(R.id.rl_setting_item).performClick();
        Activity setting = AppRunner.next(home);
        assertEquals(SettingActivity.class, setting.getClass());
        AppRunner.withText(setting.getWindow().getDecorView(), "退出登录").performClick();
        AppRunner.idle();
        // Logging out removes the alias, and the next screen is the login screen.
        assertEquals(null, jpush.getString("alias", null));
        assertEquals(EasyLoginActivity.class, AppRunner.next(setting).getClass());
    }
}
