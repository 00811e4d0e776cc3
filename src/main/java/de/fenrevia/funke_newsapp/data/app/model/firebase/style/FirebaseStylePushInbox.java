/*
 * Nests the row style in FirebaseStylePushInboxItem and keeps the empty-inbox message style here
 * as one FirebaseStyleItem.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the push inbox.
 */
public class FirebaseStylePushInbox {

    @Expose
    @SerializedName("item")
    public FirebaseStylePushInboxItem item;

    @Expose
    @SerializedName("noPushesText")
    public FirebaseStyleItem noPushesText;
}
