package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A web teaser shown first on the "home" ressort while active.
 */
public class FirebaseConfigFootballTeaser {

    /**
     * A missing key reads as false, so the teaser stays off.
     */
    @Expose
    @SerializedName("active")
    public boolean active;

    @Expose
    @SerializedName("shareUrl")
    public String shareUrl;

    /**
     * The key is "imageURL" with a capital URL, and Gson matches keys case-sensitively.
     */
    @Expose
    @SerializedName("imageURL")
    public String imageURL;
}
