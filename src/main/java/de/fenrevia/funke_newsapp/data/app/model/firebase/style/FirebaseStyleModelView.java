/*
 * Gives the background both as a plain colour and as a FirebaseStyleGradient, plus headline and
 * body text styles. This class does not choose between the two backgrounds.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of a modal screen (tracking, trial alert, purchases, force update).
 */
public class FirebaseStyleModelView {

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    @Expose
    @SerializedName("backgroundGradient")
    public FirebaseStyleGradient backgroundGradient;

    @Expose
    @SerializedName("headline")
    public FirebaseStyleItem headline;

    @Expose
    @SerializedName("text")
    public FirebaseStyleItem text;
}
