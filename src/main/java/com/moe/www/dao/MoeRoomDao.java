/*
 * Keeps the id and type of the chat room now open in static volatile fields shared across the
 * process, read at send time by callers such as the emotion page.
 */
package com.moe.www.dao;

import android.text.TextUtils;

import com.moe.core.utils.SharedPrefUtil;
import com.moe.www.MOEApplication;

/**
 * 会话的dao
 */

public class MoeRoomDao {
    public static int ROOM_TYPE_PERSONAL = 1;
    public static int ROOM_TYPE_GROUP = 2;
    private volatile static String currentRoomID;
    private volatile static int currentRoomType;//当前的聊天房间是qun聊还是单聊

    public synchronized static String getCurrentRoomID() {
        return currentRoomID;
    }

    public synchronized static void setCurrentRoomID(String roomId) {
        // An empty or null id clears the room to "". Before that, the previous id, prefixed with
        // "@", is passed to SharedPrefUtil.putString together with "at_show_text" and an empty
        // string. The room type is left as it was on this path.
        if (TextUtils.isEmpty(roomId)) {
            SharedPrefUtil.putString(
                    MOEApplication.application
                    , "at_show_text"
                    , "@" + currentRoomID
                    , "");
            currentRoomID = "";
            return;
        }

        currentRoomID = roomId;
        if (TextUtils.isEmpty(roomId)) {
            currentRoomType = 0;
        }
    }

    public static int getCurrentRoomType() {
        return currentRoomType;
    }

    public static void setCurrentRoomType(int roomType) {
        currentRoomType = roomType;
    }
}
