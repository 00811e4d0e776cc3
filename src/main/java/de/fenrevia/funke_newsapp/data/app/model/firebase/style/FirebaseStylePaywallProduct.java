/*
 * A title style and a text style for each product entry, both FirebaseStyleItem and null if
 * missing.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of a product on the paywall.
 */
public class FirebaseStylePaywallProduct {

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;

    @Expose
    @SerializedName("text")
    public FirebaseStyleItem text;
}
