/*
 * A title text style plus two raw colour strings, one for icon tint and one for background. Unlike
 * FirebaseStyleSearchBar, it has an icon colour.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the header of the search results.
 */
public class FirebaseStyleSearchResultsHeader {

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;

    @Expose
    @SerializedName("iconTintColor")
    public String iconTintColor;

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;
}
