package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts of the profile screen for a user who is not logged in.
 */
public class FirebaseConfigUserAccountDefinitionNotLoggedIn {

    /**
     * Each text stays null when its key is missing, and no default string is set here.
     */
    @Expose
    @SerializedName("welcomeText")
    public String welcomeText;

    @Expose
    @SerializedName("loginButtonText")
    public String loginButtonText;

    @Expose
    @SerializedName("registerButtonText")
    public String registerButtonText;
}
