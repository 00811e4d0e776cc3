package de.fenrevia.funke_newsapp.component.module;

import com.google.gson.Gson;

/**
 * Hands out the Gson instance the transformers and disks parse and write JSON with.
 */
public class JsonModule {

    /**
     * One instance is shared. Gson is thread-safe, so concurrent callers can use it together.
     */
    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }
}
