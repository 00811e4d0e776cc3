package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text styles of the parts of one teaser kind.
 */
public class FirebaseStyleTeaserItems {

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;

    @Expose
    @SerializedName("topic")
    public FirebaseStyleItem topic;

    @Expose
    @SerializedName("label")
    public FirebaseStyleItem label;

    @Expose
    @SerializedName("author")
    public FirebaseStyleItem author;

    @Expose
    @SerializedName("text")
    public FirebaseStyleItem text;
}
