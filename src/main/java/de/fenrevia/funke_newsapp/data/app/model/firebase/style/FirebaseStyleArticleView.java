/*
 * Holds one text style for the article count and one raw colour string for the bar, each null if
 * its key is absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the article pager header.
 */
public class FirebaseStyleArticleView {

    @Expose
    @SerializedName("articleCount")
    public FirebaseStyleItem articleCount;

    @Expose
    @SerializedName("navigationBarBackgroundColor")
    public String navigationBarBackgroundColor;
}
