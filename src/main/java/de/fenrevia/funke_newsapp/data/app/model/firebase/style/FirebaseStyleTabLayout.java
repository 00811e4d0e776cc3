/*
 * Text styles for normal and selected tabs, plus raw colour strings for the strip background and
 * the indicator. Absent keys leave fields null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the ressort tab strip.
 */
public class FirebaseStyleTabLayout {

    @Expose
    @SerializedName("normal")
    public FirebaseStyleItem normal;

    @Expose
    @SerializedName("selected")
    public FirebaseStyleItem selected;

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    @Expose
    @SerializedName("indicatorColor")
    public String indicatorColor;
}
