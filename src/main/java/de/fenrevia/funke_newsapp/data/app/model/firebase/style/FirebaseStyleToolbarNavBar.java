package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Colours of the toolbar of a ressort opened on its own.
 */
public class FirebaseStyleToolbarNavBar {

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    @Expose
    @SerializedName("textColor")
    public String textColor;

    @Expose
    @SerializedName("iconTintColor")
    public String iconTintColor;
}
