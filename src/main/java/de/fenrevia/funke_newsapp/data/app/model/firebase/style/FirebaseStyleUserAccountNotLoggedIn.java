package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the profile screen for a user who is not logged in.
 */
public class FirebaseStyleUserAccountNotLoggedIn {

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    @Expose
    @SerializedName("headline")
    public FirebaseStyleItem headline;
}
