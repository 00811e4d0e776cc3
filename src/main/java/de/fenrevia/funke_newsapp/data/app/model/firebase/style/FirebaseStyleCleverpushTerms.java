package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the push terms on the tracking screen.
 */
public class FirebaseStyleCleverpushTerms {

    @Expose
    @SerializedName("text")
    public FirebaseStyleItem text;

    /**
     * Same type as the shared secondary button, but parsed separately from FirebaseStyleButtons.
     */
    @Expose
    @SerializedName("secondaryButton")
    public FirebaseStyleSuperItem secondaryButton;
}
