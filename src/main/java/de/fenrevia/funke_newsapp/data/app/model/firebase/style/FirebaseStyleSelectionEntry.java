/*
 * Holds the selected and normal states as separate FirebaseStyleSelectionEntryState objects, so
 * each state has its own title style. Either may be null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of a selection row, selected and not.
 */
public class FirebaseStyleSelectionEntry {

    @Expose
    @SerializedName("selected")
    public FirebaseStyleSelectionEntryState selected;

    @Expose
    @SerializedName("normal")
    public FirebaseStyleSelectionEntryState normal;
}
