package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of a selection row in one state.
 */
public class FirebaseStyleSelectionEntryState {

    /**
     * Only the title style differs between selected and normal.
     */
    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;
}
