/*
 * Builds the app's cache directory paths once, in a static initializer that runs when the class is
 * first used. Each path nests under external storage, the package name and the current user id
 * read from MOEApplication, so both must be set before this class loads. When external storage is
 * not mounted every path stays null, and makeAudioFile then returns null. checkDir creates a
 * directory on demand before makeAudioFile places an empty file in it.
 */
package com.moe.core.utils;

import android.os.Environment;

import com.moe.www.MOEApplication;

import java.io.File;
import java.io.IOException;

public class FileManager {

    private static String storageDir;

    public  static String MOE_FILE_CACHE_DIR;
    public  static String MOE_USER_FILE_CACHE_DIR;
    public  static String MOE_IMG_CACHE_DIR;
    public  static String MOE_AUDIO_CACHE_DIR;
    public  static String MOE_VIDEO_CACHE_DIR;
    public  static String SYSTEM_GALLERY_PATH;
    static {
        // 判断sd卡是否存在
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            MOE_FILE_CACHE_DIR = storageDir + "/" + MOEApplication.application.getPackageName();
            MOE_USER_FILE_CACHE_DIR = MOE_FILE_CACHE_DIR + "/" + MOEApplication.userInfo.getId();

            // For user id 7 the image path is <storage>/<package>/7/scale; the audio and video
            // folders sit beside it as ad and vd.
            MOE_IMG_CACHE_DIR = MOE_FILE_CACHE_DIR + "/"  + MOEApplication.userInfo.getId()+ "/scale";
            MOE_AUDIO_CACHE_DIR = MOE_FILE_CACHE_DIR + "/"  + MOEApplication.userInfo.getId()+ "/ad";
            MOE_VIDEO_CACHE_DIR = MOE_FILE_CACHE_DIR + "/"  + MOEApplication.userInfo.getId()+ "/vd";

            // Points at the DCIM Camera folder and ends with a separator, so a file name can be
            // appended directly.
            SYSTEM_GALLERY_PATH = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator;
        }
    }

    /**
     * Empty, but calling it loads the class and so runs the static block above.
     */
    public static void init(){

    }

    public static File makeImgScaleFile() {

        return null;
    }

    /**
     * Returns null when the audio path is unset or its folder can't be made. An existing file of
     * that name is kept as is, and a failed createNewFile is only printed, so the returned File
     * may not exist.
     */
    public static File makeAudioFile(String audioName) {
        File f = null;

        if (MOE_AUDIO_CACHE_DIR != null && checkDir(MOE_AUDIO_CACHE_DIR)) {
            f = new File(MOE_AUDIO_CACHE_DIR, audioName);

            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    private static boolean checkDir(String path) {


        File fileDir = new File(path);

        // The result of mkdirs is ignored; the exists check below decides, which also counts a
        // folder created elsewhere meanwhile.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return fileDir.exists();
    }
}
