/*
 * Two raw colour strings for the bar background and its icons, and one text style for the title.
 * Gson leaves any missing key null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the MyCard screen header.
 */
public class FirebaseStyleMyCardView {

    @Expose
    @SerializedName("navigationBarBackgroundColor")
    public String navigationBarBackgroundColor;

    @Expose
    @SerializedName("navigationBarIconColor")
    public String navigationBarIconColor;

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;
}
