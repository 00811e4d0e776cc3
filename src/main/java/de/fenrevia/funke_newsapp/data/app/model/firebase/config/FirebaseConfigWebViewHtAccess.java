package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * HTTP basic auth credentials for the article web view.
 */
public class FirebaseConfigWebViewHtAccess {

    /**
     * Username and password are separate keys, and either may be null on its own.
     */
    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("password")
    public String password;
}
