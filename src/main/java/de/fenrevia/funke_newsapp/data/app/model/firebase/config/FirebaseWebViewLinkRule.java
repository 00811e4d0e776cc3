package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where a link opened in an article goes: url is a pattern with "*" wildcards.
 */
public class FirebaseWebViewLinkRule {

    @Expose
    @SerializedName("url")
    public String url;

    /**
     * A free string, and this class enforces no allowed values.
     */
    @Expose
    @SerializedName("target")
    public String target;
}
