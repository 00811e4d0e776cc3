package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A button or box: background colour and title style.
 */
public class FirebaseStyleSuperItem {

    /**
     * Shared by the buttons, the toast and the push terms' secondary button.
     */
    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;
}
