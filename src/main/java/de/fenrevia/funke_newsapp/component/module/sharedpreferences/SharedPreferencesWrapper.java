/*
 * Keeps the one SharedPreferences instance it was built with; SharedPreferencesModule fetches it
 * through the getter on every read and write.
 */
package de.fenrevia.funke_newsapp.component.module.sharedpreferences;

import android.content.SharedPreferences;

/**
 * Holds the app's SharedPreferences file.
 */
public class SharedPreferencesWrapper {

    private final SharedPreferences sharedPreferences;

    public SharedPreferencesWrapper(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
