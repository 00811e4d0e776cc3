package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the profile of a logged-in user.
 */
public class FirebaseStyleUserAccount {

    @Expose
    @SerializedName("headlineBackgroundColor")
    public String headlineBackgroundColor;

    @Expose
    @SerializedName("headline")
    public FirebaseStyleItem headline;

    @Expose
    @SerializedName("firebaseStyleBadge")
    public FirebaseStyleSuperItem firebaseStyleBadge;

    @Expose
    @SerializedName("logoutButton")
    public FirebaseStyleSuperItem logoutButton;

    @Expose
    @SerializedName("accountLink")
    public FirebaseStyleSuperItem accountLink;
}
