/*
 * Stores app-wide settings in one private preferences file. getDefaultSharedPreferences caches the
 * SharedPreferences in a static field, and every other method reads through it. Writes use apply,
 * which updates memory at once and saves to disk in the background, so a read right after a put
 * already sees the new value.
 */
package com.moe.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

	private final static String SHARED_PATH = "app_sharedpreferences";
	private static SharedPreferences sharedPreferences;

	/**
	 * 获取默认sharedpreference
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		// Opened lazily on the first call; later calls ignore their context and return the cached
		// instance.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences sp = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences sp = getDefaultSharedPreferences(context);
		// A missing key reads as 0, the same as a stored 0.
		return sp.getInt(key, 0);
	}

	public static void putString(Context context, String key,String value){
		SharedPreferences sp = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getString(Context context,String key){
		SharedPreferences sp = getDefaultSharedPreferences(context);
		return sp.getString(key, "");
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sp = getDefaultSharedPreferences(context);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * Like the puts, the removal is written to disk asynchronously by apply.
	 */
	public static void remove(Context context,String key){
		SharedPreferences sp = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.apply();
	}

	public static void clear(Context context){
		SharedPreferences sp = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in this file, not only the keys written through this class.
		editor.clear();
		editor.apply();
	}
}
