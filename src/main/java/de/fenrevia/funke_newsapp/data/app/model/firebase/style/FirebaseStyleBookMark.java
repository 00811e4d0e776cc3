/*
 * Two FirebaseStyleItem entries for the empty list's heading and subheading, each null when its
 * key is missing from the style JSON.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text styles of the empty bookmarks list.
 */
public class FirebaseStyleBookMark {

    @Expose
    @SerializedName("noBookmarksTitle")
    public FirebaseStyleItem noBookmarksTitle;

    @Expose
    @SerializedName("noBookmarksSubtitle")
    public FirebaseStyleItem noBookmarksSubtitle;
}
