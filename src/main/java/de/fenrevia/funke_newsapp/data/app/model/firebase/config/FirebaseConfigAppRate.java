/*
 * Gson fills these rating-prompt settings from the nested config object. When the object is
 * present but a key is missing, enabled reads false, the two counts read 0 and the texts read
 * null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * When and with which texts the app asks for a store rating.
 */
public class FirebaseConfigAppRate {

    @Expose
    @SerializedName("enabled")
    public boolean enabled;

    /**
     * A JSON value that is not a whole number within int range makes Gson throw, and that fails
     * the whole config.
     */
    @Expose
    @SerializedName("articlesReadUntilPrompt")
    public int articlesReadUntilPrompt;

    @Expose
    @SerializedName("daysUntilPrompt")
    public int daysUntilPrompt;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("rateButtonText")
    public String rateButtonText;

    @Expose
    @SerializedName("laterButtonText")
    public String laterButtonText;
}
