package com.sellalia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved settings, in one SharedPreferences file. Besides plain values it keeps string
 * lists (server addresses) and the two column lists of the board quote (hybj) and the T-quote
 * (txbj) screens.
 */
public class PreferenceHelper {

    private static final String FILE_NAME = "qlmobile_prefs";
    /** Separates the entries of a stored list. */
    private static final String LIST_SEPARATOR = "\u001F";
    /** Column field ids of the board quote list. */
    private static final String KEY_HYBJ_FIELDS = "hybj_fields";
    /** Column field ids of the T-quote board. */
    private static final String KEY_TXBJ_FIELDS = "txbj_fields";

    private static PreferenceHelper instance;
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /** Stores the list under key, keeping its order. */
    public void putList(List<String> list, String key) {
        putString(key, TextUtils.join(LIST_SEPARATOR, list));
    }

    /** The list stored under key, empty when none is. */
    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        String joined = getString(key);
        if (!TextUtils.isEmpty(joined)) {
            for (String item : joined.split(LIST_SEPARATOR, -1)) {
                list.add(item);
            }
        }
        return list;
    }

    /** Board quote (hybj) columns, in display order. */
    public void saveFieldList(List<Integer> fields) {
        putIntegerList(KEY_HYBJ_FIELDS, fields);
    }

    public List<Integer> getFieldList() {
        return getIntegerList(KEY_HYBJ_FIELDS);
    }

    /** T-quote (txbj) columns, in display order. */
    public void saveFieldCodes(List<Integer> fields) {
        putIntegerList(KEY_TXBJ_FIELDS, fields);
    }

    public List<Integer> getFieldCodes() {
        return getIntegerList(KEY_TXBJ_FIELDS);
    }

    private void putIntegerList(String key, List<Integer> values) {
        putString(key, TextUtils.join(",", values));
    }

    private List<Integer> getIntegerList(String key) {
        List<Integer> list = new ArrayList<>();
        String joined = getString(key);
        if (!TextUtils.isEmpty(joined)) {
            for (String item : joined.split(",")) {
                list.add(Integer.parseInt(item));
            }
        }
        return list;
    }
}
