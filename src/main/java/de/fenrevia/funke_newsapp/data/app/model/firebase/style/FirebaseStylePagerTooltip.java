/*
 * Four raw colour strings and two text styles for the tooltip. Gson maps each by its
 * @SerializedName and leaves absent keys null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the swipe tooltip of the article pager.
 */
public class FirebaseStylePagerTooltip {

    @Expose
    @SerializedName("backgroundColor")
    public String backgroundColor;

    /**
     * backgroundColorBox and backgroundColorBox2 are separate keys; the same pair of keys appears
     * in FirebaseStylePaywallInfoOverlay.
     */
    @Expose
    @SerializedName("backgroundColorBox")
    public String backgroundColorBox;

    @Expose
    @SerializedName("backgroundColorBox2")
    public String backgroundColorBox2;

    @Expose
    @SerializedName("closeIconColor")
    public String closeIconColor;

    @Expose
    @SerializedName("text")
    public FirebaseStyleItem text;

    @Expose
    @SerializedName("title")
    public FirebaseStyleItem title;
}
