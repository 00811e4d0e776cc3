package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the search header above the search results.
 */
public class FirebaseStyleSearchHeader {

    /**
     * Only a background colour, null when the key is missing.
     */
    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;
}
