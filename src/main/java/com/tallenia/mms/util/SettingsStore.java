package com.tallenia.mms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallenia.mms.net.ResponseKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The process-wide store of the values the server sent, by XML tag name, kept in a prefs file
 * of its own.
 */
public final class SettingsStore {

    private static final String FILE_NAME = "settings_store";
    private static final SettingsStore INSTANCE = new SettingsStore();

    private SharedPreferences prefs;

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void load(Context context) {
        init(context);
    }

    /** The stored value, or null when absent. */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    public String get(String key) {
        return getValue(key);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public ArrayList<String> getKeys() {
        return new ArrayList<>(Arrays.asList(ResponseKeys.statusKeys));
    }

    /** Merges the values into the store; other keys keep theirs. */
    public void save(Map<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public void setValues(Map<String, String> values) {
        save(values);
    }
}
