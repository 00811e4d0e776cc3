package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the drawer tabs.
 */
public class FirebaseStyleMenuTabLayout {

    /**
     * A Boolean wrapper, not a boolean, so a missing key gives null rather than false; callers
     * meet three states.
     */
    @Expose
    @SerializedName("tabTitlesUppercase")
    public Boolean tabTitlesUppercase;
}
