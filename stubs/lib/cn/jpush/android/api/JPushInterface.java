package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's Android client, which no registry serves. There is no push server: the
 * alias and tags it is given are kept in its own preferences and every call answers success (0)
 * through the callback. It shows no notifications, so there are none to clear, and push is never
 * stopped.
 */
public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        callback.gotResult(0, alias, null);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
        callback.gotResult(0, null, tags);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
    }

    public static void clearAllNotifications(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return false;
    }

    public static void resumePush(Context context) {
    }
}
