/*
 * Holds the texts used for sharing, each bound to its JSON key: a subject line, a short text, a
 * long text, and a flag that chooses between the two texts. The fields are final and public, so
 * the getters only return them.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigSharingText {

    @Expose
    @SerializedName("subjectLine")
    public final String subjectLine;

    @Expose
    @SerializedName("shortText")
    public final String shortText;

    @Expose
    @SerializedName("longText")
    public final String longText;

    @Expose
    @SerializedName("shareWithLongText")
    public final boolean shareWithLongText;

    public FirebaseConfigSharingText(String subjectLine, String shortText, String longText, boolean shareWithLongText) {
        this.subjectLine = subjectLine;
        this.shortText = shortText;
        this.longText = longText;
        this.shareWithLongText = shareWithLongText;
    }

    public String getSubjectLine() { return subjectLine; }

    public String getShortText() {
        return shortText;
    }

    public String getLongText() {
        return longText;
    }

    /**
     * Only reports the flag; no text is picked here.
     */
    public boolean getShareWithLongText() { return shareWithLongText; }
}
