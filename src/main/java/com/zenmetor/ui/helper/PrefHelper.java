package com.zenmetor.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.lib2.AppConfig;

/**
 * The application's SharedPreferences, reached statically. The application comes from AppConfig,
 * so AppConfig.init must have run first.
 */
public class PrefHelper {

    private static final String PREF_NAME = "pref_helper";

    private static SharedPreferences prefs() {
        return AppConfig.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key is absent.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * false when the key is absent.
     */
    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * A null value removes the key, so a later getString gives null.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
