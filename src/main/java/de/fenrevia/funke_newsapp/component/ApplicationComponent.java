/*
 * Builds the app's shared module graph once, from an application context: a JSON module, a
 * threading module and a data module backed by private shared preferences under a fixed file name.
 * All three are created eagerly in the constructor. Each getter returns that same instance for the
 * component's lifetime, so callers share state by holding one ApplicationComponent.
 */
package de.fenrevia.funke_newsapp.component;

import android.content.Context;

import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesWrapper;

/**
 * Acts as the application component in a simplified, Dagger-like style.
 * Contains all top-level modules (Data, Json, Threading)
 */
public class ApplicationComponent {

    private final DataModule dataModule;
    private final JsonModule jsonModule;
    private final ThreadingModule threadingModule;


    /**
     * Uses the context only to open the preferences file; the data module's repositories are not
     * built here but lazily, on first use.
     */
    public ApplicationComponent(Context applicationContext) {

        jsonModule = new JsonModule();

        threadingModule = new ThreadingModule();

        // The data module gets its own JsonModule instance
        dataModule = new DataModule(
                new JsonModule(),
                new SharedPreferencesModule(
                        new SharedPreferencesWrapper(
                                applicationContext.getSharedPreferences(
                                        "de.fenrevia.pp_newsapp.shared.preferences.name",
                                        Context.MODE_PRIVATE))));
    }

    public ThreadingModule getThreadingModule() {
        return threadingModule;
    }

    public DataModule getDataModule() {
        return dataModule;
    }

    public JsonModule getJsonModule() {
        return jsonModule;
    }

}
