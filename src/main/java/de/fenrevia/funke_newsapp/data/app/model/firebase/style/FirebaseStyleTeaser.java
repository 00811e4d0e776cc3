/*
 * Every teaser kind except the text teaser has separate Mobile and Tablet fields under their own
 * keys, so the two layouts are styled independently. All kinds share the type
 * FirebaseStyleTeaserItems. componentButton is the only field that is a single FirebaseStyleItem.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text styles of each teaser kind, for phones and tablets.
 */
public class FirebaseStyleTeaser {

    @Expose
    @SerializedName("componentButton")
    public FirebaseStyleItem componentButton;

    /**
     * textTeaser has one key and no Mobile/Tablet pair.
     */
    @Expose
    @SerializedName("textTeaser")
    public FirebaseStyleTeaserItems textTeaser;

    @Expose
    @SerializedName("bigTeaserMobile")
    public FirebaseStyleTeaserItems bigTeaserMobile;

    @Expose
    @SerializedName("bigTeaserTablet")
    public FirebaseStyleTeaserItems bigTeaserTablet;

    @Expose
    @SerializedName("smallTeaserMobile")
    public FirebaseStyleTeaserItems smallTeaserMobile;

    @Expose
    @SerializedName("smallTeaserTablet")
    public FirebaseStyleTeaserItems smallTeaserTablet;

    @Expose
    @SerializedName("opulenceBoxTeaserMobile")
    public FirebaseStyleTeaserItems opulenceBoxTeaserMobile;

    @Expose
    @SerializedName("opulenceBoxTeaserTablet")
    public FirebaseStyleTeaserItems opulenceBoxTeaserTablet;

    @Expose
    @SerializedName("portraitTeaserMobile")
    public FirebaseStyleTeaserItems portraitTeaserMobile;

    @Expose
    @SerializedName("portraitTeaserTablet")
    public FirebaseStyleTeaserItems portraitTeaserTablet;

    @Expose
    @SerializedName("carouselOpinionTeaserMobile")
    public FirebaseStyleTeaserItems carouselOpinionTeaserMobile;

    @Expose
    @SerializedName("carouselOpinionTeaserTablet")
    public FirebaseStyleTeaserItems carouselOpinionTeaserTablet;
}
