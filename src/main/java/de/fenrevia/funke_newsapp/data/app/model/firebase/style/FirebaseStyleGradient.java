package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A background gradient; the first two colours are used.
 */
public class FirebaseStyleGradient {

    /**
     * Null, or shorter than two entries, when the JSON gives fewer colours.
     */
    @Expose
    @SerializedName("colors")
    public List<String> colors;
}
