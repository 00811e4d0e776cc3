/*
 * Gson holder that pairs a product id with its display title; a key missing from the config leaves
 * its String null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The profile title of one in-app product.
 */
public class FirebaseConfigPurchaseInfo {

    @Expose
    @SerializedName("purchaseId")
    public String purchaseId;

    @Expose
    @SerializedName("titleForProfile")
    public String titleForProfile;
}
