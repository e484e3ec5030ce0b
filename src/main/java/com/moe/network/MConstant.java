/*
 * Gathers the values the networking code shares: server host and ports, the action names carried
 * in TCP JSON frames, the frame delimiter, message type and status codes, and small helpers. Each
 * URL helper prepends FILE_HOST to a server-relative path, and the name helpers choose what to
 * show for a friend. NettyClient reads TCP_HOST, TCP_PORT and DELIMITER when it builds its default
 * connection.
 */
package com.moe.network;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.db.model.MFriend;
import com.moe.core.utils.FileManager;
import com.moe.www.MOEApplication;

import java.util.HashMap;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;

public class MConstant {

    public static final String API_HOST = "http://chat-server.example:5010/api", FILE_HOST = "http://chat-server.example:5011/",
            TCP_HOST = "chat-server.example";

    public static final int TCP_PORT = 5003, CODE_100 = 100, CODE_401 = 401, CODE_402 = 402;

    public static final boolean BANNED_SMS_CODE = true;

    public static final String ACTION_MSG = "msg", ACTION_ERR = "err", ACTION_REGISTER = "register", ACTION_AUTH = "auth";

    public static final String ACTION_PSH = "psh",
            ACTION_USER_INFO = "userInfo",
            ACTION_USER_PROFILE = "userProfile",
            ACTION_USER_UPDATE_PASSWORD_PROFILE = "userUpdatePasswordProfile",
            ACTION_USER_UP_DATE_PROFILE = "userUpdateProfile";

    public static final String ACTION_FRIEND_ADD = "friendAdd",
            ACTION_FRIEND_DELETE = "friendDelete",
            ACTION_FRIEND_LIST = "friendList",
            ACTION_FRIEND_LIST_V2 = "friendListV2";

    public static final String ACTION_SUC = "suc";

    public static final String ACTION_RES = "res",
            ACTION_FRIEND_ALLOW_ADD = "friendAllowAdd", ACTION_SYNC = "sync"
            , ACTION_G_MSG = "gmsg";

    /**
     * Ends every TCP frame. NettyClient's frame decoder splits incoming bytes on this CRLF, so a
     * payload that itself contains CRLF would be cut into two frames.
     */
    public static final String DELIMITER = "\r\n";

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_RED_PACKAGE = 5;
    public static final int TYPE_EVENT = 6;
    //通知
    public static final int TYPE_PULL_BACK = 7;
    public static final int TYPE_ADD_FRIEND = 11;
    public static final int TYPE_ACCEPT_ADD_FRIEND = 12;

    //群动态
    public static final int TYPE_GROUP_PROFILE = 120;
    public static final int TYPE_GROUP_NEW_MEMBER_JOIN = 101;
    public static final int TYPE_GROUP_REMOVE_MEMBER = 102;
    public static final int TYPE_GROUP_ADD_ADMIN = 111;
    public static final int TYPE_GROUP_REMOVE_ADMIN = 112;

    //群友等级
    public static final int GROUP_GRADE_MEMBER = 0;
    public static final int GROUP_GRADE_OWNER = 1;

    /**
     * Codes for how a message is shown (system, other side, own, per media kind), followed by
     * delivery status codes starting at 100.
     */
    public static class MSG {
        //系统消息
        public static final int MSG_SYS = 0;
        //客户消息
        public static final int MSG_OTHER = 1;
        //自己消息
        public static final int MSG_ME = 2;
        //语音信息
        public static final int MSG_OTHER_VOICE = 4,MSG_ME_VOICE = 3;
        //图片信息
        public static final int MSG_OTHER_IMG = 5,MSG_ME_IMG = 6;
        //撤回信息
        public static final int MSG_PULL_BACK = 7;
        //新的朋友
        public static final int MSG_NEW_FRIEND = 11;
        //视频消息
        public static final int MSG_OTHER_VIDEO = 9,MSG_ME_VIDEO = 8;

        //消息状态
        //发送中
        public static final int MSG_STATUS_SENDING = 100;
        //发送完成
        public static final int MSG_STATUS_SEND_COMLETE = 101;
        //发送失败
        public static final int MSG_STATUS_SEND_ERROR = 102;
        //已经撤回
        public static final int MSG_STATUS_PULL_BACK = 103;


        /**
         * Friend request statuses reuse 102 and 103 from the send statuses above, so a status
         * number alone does not tell which of the two meanings applies.
         */
        public static final int MSG_STATUS_ADD_FRIEND_REFUSE = 102;
        public static final int MSG_STATUS_ADD_FRIEND_WAITING = 103;
        public static final int MSG_STATUS_ADD_FRIEND_ALREADY = 104;

    }

    /**
     * Group avatars live at a fixed path per id: id g1 gives FILE_HOST followed by group/g1.jpg.
     */
    public static String getGroupHeadUrlById(String groupId){
        return FILE_HOST + "group/"+groupId+".jpg";
    }

    public static String getUserHeadUrl(String head){
        return FILE_HOST + head;
    }
    public static String getUserFeedUrl(String feedImg){
        return FILE_HOST + feedImg;
    }
    /**
     * Builds the small-image URL by dropping any query string, taking the text after the last dot
     * as the extension, and appending _s. plus that extension to the path. For example,
     * a/b.jpg?x=1 becomes a/b.jpg with extension jpg, giving FILE_HOST + a/b.jpg_s.jpg. With no
     * dot, split yields the whole name, so abc becomes abc_s.abc.
     */
    public static String getLittleImgUrl(String img){
        if(img.contains("?")){
            img = img.substring(0,img.indexOf("?"));
        }
        String arr[] = img.split("\\.");
        return FILE_HOST + img + "_s." +arr[arr.length -1];
    }
    public static String getImgUrl(String url){
        return FILE_HOST + url;
    }
    /**
     * MOEApplication.userInfo must already be set, or this throws. The result is user@ followed by
     * the user id.
     */
    public static String getUserQrCode(){
        return "user@"+ MOEApplication.userInfo.getId();
    }
    public static final String FILEPROVIDER_AUTHORITIES = "com.wusa.www.WF.SJ005.hxd.pictest.fileprovider";

    //文件类型
    public static class FileType{
        public final static String CHAT_IMAGE = "c";
        public final static String USER_HEAD = "u";
        public final static String GIF = "g";
        public final static String FILE = "f";
        public final static String VIDEO = "v";;
    }

    public static final String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };


    /**
     * Only the part before a pipe is kept and placed under the audio cache directory, so a.amr|5
     * maps to MOE_AUDIO_CACHE_DIR/a.amr.
     */
    public static String getAudioLocalPath(String localPath){
        if(StringUtils.contains(localPath,"|")){
            localPath = localPath.split("\\|")[0];
        }
        return FileManager.MOE_AUDIO_CACHE_DIR +"/" +localPath;
    }
    public static final String PARAM_RESPONSE = "response";

    /**
     * Returns the alias when it is neither null nor empty, otherwise the nickname, which may
     * itself be null.
     */
    public static final String getName(MFriend friend){
        String alias = friend.getAlias();
        String nickname = friend.getNickname();
        if(!TextUtils.isEmpty(alias)){
            return alias;
        }
        return nickname;
    }
    /**
     * Makes the same choice as getName, but shows an alias with the nickname in brackets: alias A
     * with nickname N gives A (N).
     */
    public static final String getShowName(MFriend friend){
        String alias = friend.getAlias();
        String nickname = friend.getNickname();
        if(!TextUtils.isEmpty(alias)){
            return alias + " ("+nickname+")";
        }
        return nickname;
    }
    public static final String getVideoUrl(String url){
        return FILE_HOST  + url;
    }

    @SneakyThrows
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
// 获得视频缩略图

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
// 根据URL获得视频或图片资源
            retriever.setDataSource(videoUrl, new HashMap());
// 获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            retriever.release();
        }
        return bitmap;
    }
}
