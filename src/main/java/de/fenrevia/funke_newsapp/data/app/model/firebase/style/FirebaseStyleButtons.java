/*
 * Each button style is a FirebaseStyleSuperItem with a background colour and a title text style.
 * FirebaseStyleCleverpushTerms declares its own secondaryButton of the same type.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The shared primary and secondary button styles.
 */
public class FirebaseStyleButtons {

    @Expose
    @SerializedName("primaryButton")
    public FirebaseStyleSuperItem primaryButton;

    @Expose
    @SerializedName("secondaryButton")
    public FirebaseStyleSuperItem secondaryButton;
}
