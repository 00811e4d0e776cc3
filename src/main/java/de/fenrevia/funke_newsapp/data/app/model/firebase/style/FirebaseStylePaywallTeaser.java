package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the article teaser on the paywall.
 */
public class FirebaseStylePaywallTeaser {

    /**
     * Only the topic line has its own style here.
     */
    @Expose
    @SerializedName("topic")
    public FirebaseStyleItem topic;
}
