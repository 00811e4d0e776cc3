/*
 * Gson reads three display strings under their @SerializedName keys, and any key absent from the
 * config leaves its field null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts of the push inbox.
 */
public class FirebaseConfigPushInbox {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("noPushItemsMessage")
    public String noPushItemsMessage;

    @Expose
    @SerializedName("deleteAllText")
    public String deleteAllText;
}
