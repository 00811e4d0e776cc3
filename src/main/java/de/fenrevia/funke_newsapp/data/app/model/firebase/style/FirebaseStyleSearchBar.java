/*
 * The search field's title text style and its background as a raw colour string, each null when
 * absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the drawer search field.
 */
public class FirebaseStyleSearchBar {

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;
}
