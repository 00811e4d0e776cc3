/*
 * Three text styles, for title, description and body text, and two box colours kept as raw strings
 * under separate keys. Gson leaves any absent one null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the detailed product info overlay.
 */
public class FirebaseStylePaywallInfoOverlay {

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;

    @Expose
    @SerializedName("description")
    public FirebaseStyleItem description;

    @Expose
    @SerializedName("text")
    public FirebaseStyleItem text;

    @Expose
    @SerializedName("backgroundColorBox")
    public String backgroundColorBox;

    @Expose
    @SerializedName("backgroundColorBox2")
    public String backgroundColorBox2;
}
