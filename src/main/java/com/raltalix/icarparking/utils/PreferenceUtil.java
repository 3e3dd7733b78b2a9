/*
 * Wraps the default SharedPreferences with one typed getter and setter per value kind. A key has
 * to be read with the same kind it was written with, since SharedPreferences throws
 * ClassCastException otherwise, so "kichthuoc" goes through the float pair and "vitri" or
 * "posimage" through the int pair.
 */
package com.raltalix.icarparking.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default SharedPreferences.
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setPreference(Context context, String key, int value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // straight after a set already sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static float getPreferenceFloat(Context context, String key, float defaultValue) {
        return getPreferences(context).getFloat(key, defaultValue);
    }

    public static void setPreferenceFloat(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
