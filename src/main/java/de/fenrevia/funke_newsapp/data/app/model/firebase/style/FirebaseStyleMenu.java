/*
 * Groups the drawer icon colour with three nested styles: the search field, the tabs and the
 * results header. Each is its own Gson-mapped type and is null if missing.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the drawer menu and its search.
 */
public class FirebaseStyleMenu {

    @Expose
    @SerializedName("iconColor")
    public String iconColor;

    @Expose
    @SerializedName("searchBar")
    public FirebaseStyleSearchBar searchBar;

    @Expose
    @SerializedName("tabLayout")
    public FirebaseStyleMenuTabLayout tabLayout;

    @Expose
    @SerializedName("searchResultsHeader")
    public FirebaseStyleSearchResultsHeader searchResultsHeader;
}
