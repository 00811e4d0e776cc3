/*
 * Bundles the ressort page styles, mostly as nested types; only sectionHeader is a bare
 * FirebaseStyleItem. Gson fills each field by its key and leaves missing sections null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the ressort pages.
 */
public class FirebaseStyleRessortView {

    @Expose
    @SerializedName("teaser")
    public FirebaseStyleTeaser teaser;

    @Expose
    @SerializedName("ressortBlocks")
    public RessortBlocks ressortBlocks;

    @Expose
    @SerializedName("sectionHeader")
    public FirebaseStyleItem sectionHeader;

    @Expose
    @SerializedName("searchHeader")
    public FirebaseStyleSearchHeader searchHeader;

    @Expose
    @SerializedName("toolbarNavBar")
    public FirebaseStyleToolbarNavBar toolbarNavBar;
}
