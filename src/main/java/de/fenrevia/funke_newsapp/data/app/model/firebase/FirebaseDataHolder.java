package de.fenrevia.funke_newsapp.data.app.model.firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;

/**
 * The two documents of the remote configuration, parsed: "config" (or "config_staging") and
 * "style". App caches the whole holder as JSON with a plain Gson.
 */
public class FirebaseDataHolder {

    /**
     * Both keys must stay unchanged, because App reads its cached JSON back through these same
     * names.
     */
    @Expose
    @SerializedName("config")
    public FirebaseConfig config;

    @Expose
    @SerializedName("style")
    public FirebaseStyle style;
}
