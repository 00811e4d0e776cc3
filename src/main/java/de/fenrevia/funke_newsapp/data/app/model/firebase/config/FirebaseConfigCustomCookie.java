package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A cookie set for the article pages.
 */
public class FirebaseConfigCustomCookie {

    /**
     * Either field is null when its key is absent from the JSON.
     */
    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("value")
    public String value;
}
