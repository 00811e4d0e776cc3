package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text style: colour "#RRGGBB" (or with alpha), opacity, font name as LayoutUtils.getTypeface
 * knows it, size in sp, letter spacing in pixels and alignment "left", "center" or "right".
 */
public class FirebaseStyleItem {

    /**
     * Colour string, null when absent.
     */
    @Expose
    @SerializedName("color")
    public String color;

    /**
     * Primitive floats: a missing alpha, fontSize or characterSpacing reads as 0, not as unset.
     */
    @Expose
    @SerializedName("alpha")
    public float alpha;

    @Expose
    @SerializedName("font")
    public String font;

    @Expose
    @SerializedName("fontSize")
    public float fontSize;

    @Expose
    @SerializedName("characterSpacing")
    public float characterSpacing;

    @Expose
    @SerializedName("textAlignment")
    public String textAlignment;

    @Expose
    @SerializedName("linkColor")
    public String linkColor;
}
