package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the selection screens (push channels, editions, ressorts).
 */
public class FirebaseStyleSelectionView {

    /**
     * Description text style. The rows use the two states of entry.
     */
    @Expose
    @SerializedName("description")
    public FirebaseStyleItem description;

    @Expose
    @SerializedName("entry")
    public FirebaseStyleSelectionEntry entry;
}
