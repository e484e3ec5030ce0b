package com.moe.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.moe.core.utils.FileManager;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.Md5;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import chatserver.ChatServer;

/**
 * Test helper: runs the app's activities as the system would under Robolectric. It starts each
 * activity that the current one starts, and idles the main looper while the network threads work.
 */
public class AppRunner {

    private static ChatServer server;

    /** One chat server replacement for the whole run, as the app's static client keeps its connection. */
    public static synchronized ChatServer server() throws Exception {
        if (server == null) {
            server = ChatServer.start();
        }
        return server;
    }

    /**
     * What a user grants on a phone: the manifest's permissions, and mounted storage (FileManager
     * keeps its folders there). Starts the server replacement.
     */
    public static void prepare() throws Exception {
        server();
        // As in a new process: screens that earlier tests in this JVM left open no longer hear the app's events.
        ((Map<?, ?>) ReflectionHelpers.getField(LiveDataBus.get(), "bus")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Registers a new account and logs the app in with it, as the login screen does; returns its id. */
    public static String login(String nickname) throws Exception {
        String id = Peer.register(nickname + UUID.randomUUID().toString().substring(0, 8), "secret");
        // Waits for the "auth" event itself, so that it can't reach a screen that a test opens next.
        boolean[] authed = {false};
        Observer<Object> seen = value -> authed[0] = true;
        MutableLiveData<Object> auth = LiveDataBus.get().with("auth");
        auth.observeForever(seen);
        authed[0] = false;
        AppCache.initClient();
        PushService.login(id, Md5.md5("secret"));
        waitFor("login", 20000, () -> authed[0]);
        auth.removeObserver(seen);
        return id;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Lets the clock and the network threads run for ms, idling the main looper. */
    public static void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** The activity that the given one started last, started in turn; null if it started none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent == null ? null : start(intent);
    }

    /** Follows started activities from the given one until one starts none (or timeoutMs passes). */
    public static Activity follow(Activity from, long timeoutMs) throws Exception {
        Activity current = from;
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            run(100);
            Activity started = next(current);
            if (started != null) {
                current = started;
            }
        }
        return current;
    }

    /** The texts of the visible TextViews (buttons and fields included) under the view. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The first view under root showing the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the app's last toast (ToastUtil's own layout). */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text_toast)).getText().toString();
    }

    /** A finger pulling the laid-out view down from its top, as for a pull to refresh. */
    public static void pullDown(View frame) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 1200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 1200, 0));
    }

    /**
     * Taps the avatar view and 照相; the screen is recreated (rotated) while the camera is open, and
     * the camera then gives its photo back. Returns the image the crop screen is started with.
     */
    public static Uri photoOverRecreation(ActivityController<? extends Activity> controller, int avatarId) {
        ShadowEnvironment.setExternalStorageDirectory(new File(FileManager.MOE_FILE_CACHE_DIR).getParentFile().toPath());
        controller.get().findViewById(avatarId).performClick();
        idle();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "照相").performClick();
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        return shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra("com.yalantis.ucrop.InputUri");
    }
}
