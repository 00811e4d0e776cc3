package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the article font size screen is offered.
 */
public class FirebaseConfigArticleFont {

    /**
     * Primitive boolean, so a missing key reads as false, the same as an explicit false.
     */
    @Expose
    @SerializedName("featureEnabled")
    public boolean featureEnabled;
}
