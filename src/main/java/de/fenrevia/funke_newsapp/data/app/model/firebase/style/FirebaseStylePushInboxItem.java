/*
 * Row styles: text styles for the date and the title, plus a raw background colour string. Any key
 * the JSON lacks leaves its field null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of one push inbox row.
 */
public class FirebaseStylePushInboxItem {

    @Expose
    @SerializedName("date")
    public FirebaseStyleItem date;

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;
}
