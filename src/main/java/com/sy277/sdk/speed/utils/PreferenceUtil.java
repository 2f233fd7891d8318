/*
 * Static wrappers over the context's default SharedPreferences. Each put overload dispatches on
 * the value's static type to a typed writer that opens an editor, writes one key and calls
 * apply(), and each getter reads one key with a fallback. No state is kept between calls, because
 * every method fetches the default preferences again from the given Context.
 */
package com.sy277.sdk.speed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceUtil {

    /**
     * Java picks the overload by the argument's static type, so put(ctx, k, 5) stores an int and
     * put(ctx, k, 5L) stores a long. Reading the value back needs the matching getter, because
     * SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, float value) {
        putFloat(context, key, value);
    }

    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void put(Context context, String key, Set<String> values) {
        putStringSet(context, key, values);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // the calling thread isn't blocked, though a process death right after may lose the write.
        editor.apply();
    }

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    private static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Unlike the other typed writers this one is public, so callers can use it directly as well as
     * through put(ctx, key, long).
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * Returns defValue only when the key is absent; a value stored under another type throws
     * ClassCastException instead of falling back.
     */
    public static long getLong(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defValue);
    }

    /**
     * True whatever type the stored value has, so it doesn't promise that a given typed getter
     * will succeed.
     */
    public static boolean containsKey(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .contains(key);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(key, defValues);
    }

    /**
     * All keys are removed through one editor and a single apply(). A null array does nothing, and
     * an empty array applies no changes.
     */
    public static void remove(Context context, String... key) {
        if (key != null) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            for (String k : key) {
                edit.remove(k);
            }
            edit.apply();
        }
    }
}
