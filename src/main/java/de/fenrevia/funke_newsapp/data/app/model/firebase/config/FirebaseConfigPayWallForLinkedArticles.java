package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Marks links to plus articles inside an article by a query parameter.
 */
public class FirebaseConfigPayWallForLinkedArticles {

    @Expose
    @SerializedName("active")
    public boolean active;

    /**
     * Null when the key is absent, even while active is true.
     */
    @Expose
    @SerializedName("plusArticleHintParameterName")
    public String plusArticleHintParameterName;
}
