/*
 * One colour string for the back arrow; it is null when the style JSON lacks the key.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the back navigation.
 */
public class FirebaseStyleNavigationView {

    @Expose
    @SerializedName("backArrowColor")
    public String backArrowColor;
}
