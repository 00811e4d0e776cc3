/*
 * Three raw colour strings: a selected tint, a general tint and a background. Gson leaves any
 * missing key null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Colours of the bottom tab bar.
 */
public class FirebaseStyleTabbar {

    @Expose
    @SerializedName("selectedTintColor")
    public String selectedTintColor;

    @Expose
    @SerializedName("tintColor")
    public String tintColor;

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;
}
