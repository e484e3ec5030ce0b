/*
 * File-backed string cache with expiry. put writes one file per key, named by the key's hashCode
 * inside the cache directory, holding the deadline in epoch milliseconds, a newline, then the
 * value. getAsString reads the file back, compares the deadline with the current time and deletes
 * the file once the deadline has passed. Each get call builds a new instance over the same
 * directory, so instances share state only through the files.
 */
package com.moe.core.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * 小型文件缓存, 每个 key 一个文件, 内容为 "过期时间毫秒\n值".
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存, saveTime 秒后过期.
     */
    public void put(String key, String value, int saveTime) {
        // saveTime 60 gives now + 60000 ms; multiplying by 1000L keeps the product in long.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        try {
            FileUtils.writeStringToFile(file(key), deadline + "\n" + value, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取, 不存在或已过期返回 null(过期的同时删除).
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
            // Only the first newline splits deadline from value, so a value containing newlines
            // comes back whole.
            int split = text.indexOf('\n');
            if (System.currentTimeMillis() > Long.parseLong(text.substring(0, split))) {
                file.delete();
                return null;
            }
            return text.substring(split + 1);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
