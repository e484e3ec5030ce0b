/*
 * Static helpers read and write single values in named private SharedPreferences files, with the
 * file passed on every call so one helper serves several stores. The constants give the file names
 * and keys that callers pass in. Each call looks the file up again through getSharedPreferences.
 * Every write uses commit, so the value is on disk when the put method returns.
 */
package com.moe.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {

    /**
     * File names passed as the file argument; each one names a separate preferences store.
     */
    public static final String USER_PROFILE_SP_FILE_NAME = "user_profile";
    public static final String EMOTION_PROFILE_SP_FILE_NAME = "emotion_setting";
    public static final String AT_FROM_MAP_SP_FILE_NAME = "at_show_text";

    public static final String USER_ID = "user_id";
    public static final String USER_INFO = "user_info";
    public static final String USER_LAST_LOGIN = "last_user_id";
    //openid
    public static final String USER_OPEN_ID = "open_id";
    //密码
    public static final String USER_PW = "user_pw";
    // 登录成功后的token值
    public static final String LOGIN_TOKEN = "token";

    public static final String SHARE_PREFERENCE_KEY_BOARD_NAME="EmotionKeyboard";
    public static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";
    public static final int SOFT_INPUT_DEFAULT_HEIGHT = 500;
    public static final String SHARE_PREFERENCE_AT_FROM = "share_preference_at_from";

    /**
     * Package-private, so only classes in this package reach the raw SharedPreferences;
     * MODE_PRIVATE keeps the file to this app.
     */
    static SharedPreferences getSharedPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return getSharedPreferences(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        getSharedPreferences(context, file).edit().putBoolean(key, value).commit();
    }


    public static String getString(Context context, String file, String key, String defValue) {
        return getSharedPreferences(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        SharedPreferences sp = getSharedPreferences(context, file);
        // A null value deletes the key instead of storing null, so a later getString returns the
        // caller's default.
        if(value == null){
            sp.edit().remove(key).commit();
        }else {
            sp.edit().putString(key, value).commit();
        }
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return getSharedPreferences(context, file).getInt(key, defValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        getSharedPreferences(context, file).edit().putInt(key, value).commit();
    }

}
