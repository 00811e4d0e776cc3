package de.fenrevia.funke_newsapp.data.app.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A successful login; it is kept in memory and on disk until the user logs out.
 */
public class Login {

    @SerializedName("accessToken")
    @Expose
    public final String accessToken;

    public Login(String accessToken) {
        this.accessToken = accessToken;
    }
}
