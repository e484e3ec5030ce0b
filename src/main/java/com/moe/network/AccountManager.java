/*
 * Stores and reads the signed-in account's details in the "user_profile" shared preferences: user
 * id, last user id, password and Wx login open id. The current user id is also kept on the
 * application's in-memory user info. getUserId checks that copy first and falls back to the stored
 * value.
 */
package com.moe.network;

import android.text.TextUtils;

import com.moe.core.utils.SharedPrefUtil;
import com.moe.www.MOEApplication;

public class AccountManager {

    public static void saveUserId(String userId) {
        System.out.println(" userid --- "+userId);
        MOEApplication.userInfo.setId(userId);
        SharedPrefUtil.putString(MOEApplication.application, "user_profile", "user_id", userId);
    }

    /**
     * An empty in-memory id falls through to preferences, which yield "" when nothing was saved.
     */
    public static String getUserId() {
        String id = MOEApplication.userInfo.getId();
        if(!TextUtils.isEmpty(id)) {
            return id;
        }
        return SharedPrefUtil.getString(MOEApplication.application, "user_profile", "user_id", "");
    }

    public static void saveLastUserId(String lastUserId) {
        SharedPrefUtil.putString(MOEApplication.application, "user_profile", "last_user_id", lastUserId);
    }

    public static String getLastUserId() {
        return SharedPrefUtil.getString(MOEApplication.application, "user_profile", "last_user_id", "");
    }

    public static String getPW() {
        return SharedPrefUtil.getString(MOEApplication.application, "user_profile", "user_pw", "");
    }

    public static void savePW(String pw, int pwTag) {
        SharedPrefUtil.putString(MOEApplication.application, "user_profile", "user_pw", pw);
    }

    public static String getWxLoginOpenId() {
        return SharedPrefUtil.getString(MOEApplication.application, "user_profile", "open_id", "");
    }

    public static void saveWxLoginOpenId(String openId) {
        SharedPrefUtil.putString(MOEApplication.application, "user_profile", "open_id", openId);
    }

    /**
     * Blanks the user id in memory and in preferences, plus the open id and password, so
     * getUserId, getPW and getWxLoginOpenId then return "". The last user id is left as it was.
     */
    public static void clearUserToken() {
        saveUserId("");
        SharedPrefUtil.putString(MOEApplication.application, "user_profile", "user_id", "");
        saveWxLoginOpenId("");
        savePW("", 0);
        System.out.println("clearUserToken   userInfo  "+ MOEApplication.userInfo.getId());
    }
}
