/*
 * Typed getters and committing setters over the SharedPreferences that SharedPreferencesWrapper
 * holds; each call asks the wrapper for it again. Each put or remove opens its own editor and
 * commits it, so two puts are two separate writes, not one atomic change. The getters without a
 * default fall back to KEY_NOT_FOUND, false, 0L or an empty set.
 */
package de.fenrevia.funke_newsapp.component.module.sharedpreferences;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes the app preferences; every write is committed before the call returns.
 * A missing string key reads as {@link #KEY_NOT_FOUND}, which callers compare against.
 */
public class SharedPreferencesModule {

    /**
     * A stored string equal to this marker reads exactly like a missing key.
     */
    public static final String KEY_NOT_FOUND = "shared.preferences.keyNotFound";

    public final SharedPreferencesWrapper wrapper;

    public SharedPreferencesModule(SharedPreferencesWrapper wrapper) {
        this.wrapper = wrapper;
    }

    private SharedPreferences prefs() {
        return wrapper.getSharedPreferences();
    }

    /**
     * Per the SharedPreferences contract, a key that holds a value of another type makes getString
     * throw ClassCastException.
     */
    public String getStringSynchronously(String key) {
        return prefs().getString(key, KEY_NOT_FOUND);
    }

    public String getStringSynchronously(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A missing key and a stored false both read false; only the overload with a default can tell
     * them apart.
     */
    public boolean getBooleanSynchronously(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean getBooleanSynchronously(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public long getLongSynchronously(String key) {
        return prefs().getLong(key, 0L);
    }

    public long getLongSynchronously(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    /**
     * Returns a mutable copy (empty for a missing key); changing it does not change the stored
     * set.
     */
    public Set<String> getSetSynchronously(String key) {
        return new HashSet<>(prefs().getStringSet(key, Collections.emptySet()));
    }

    public void putStringSynchronously(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public void putBooleanSynchronously(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public void putLongSynchronously(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public void putSetSynchronously(String key, Set<String> value) {
        // The set is stored as a copy, so later changes to the caller's set do not reach what is
        // stored.
        prefs().edit().putStringSet(key, new HashSet<>(value)).commit();
    }

    public void removeSynchronously(String key) {
        prefs().edit().remove(key).commit();
    }

    public void clearAllPrefsNow() {
        // Removes every key, whoever wrote it; afterwards string reads return KEY_NOT_FOUND,
        // booleans false, longs 0L and sets empty.
        prefs().edit().clear().commit();
    }
}
