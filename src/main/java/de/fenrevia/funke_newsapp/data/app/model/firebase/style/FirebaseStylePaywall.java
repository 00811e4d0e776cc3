/*
 * Like FirebaseStyleModelView, this offers both a flat backgroundColor and a backgroundGradient
 * without choosing between them. Nested types cover the teaser, the products and the info overlay.
 * The other fields are single FirebaseStyleItem text styles.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the paywall, its info overlay and the privacy texts.
 */
public class FirebaseStylePaywall {

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    @Expose
    @SerializedName("backgroundGradient")
    public FirebaseStyleGradient backgroundGradient;

    @Expose
    @SerializedName("teaser")
    public FirebaseStylePaywallTeaser teaser;

    @Expose
    @SerializedName("paywallOptionsTitle")
    public FirebaseStyleItem paywallOptionsTitle;

    /**
     * A separate title style under its own key, so it can differ from paywallOptionsTitle.
     */
    @Expose
    @SerializedName("paywallOptionsTitleBookMark")
    public FirebaseStyleItem paywallOptionsTitleBookMark;

    @Expose
    @SerializedName("product")
    public FirebaseStylePaywallProduct product;

    @Expose
    @SerializedName("infoOverlay")
    public FirebaseStylePaywallInfoOverlay infoOverlay;

    @Expose
    @SerializedName("privacyLink")
    public FirebaseStyleItem privacyLink;

    @Expose
    @SerializedName("infoText")
    public FirebaseStyleItem infoText;
}
