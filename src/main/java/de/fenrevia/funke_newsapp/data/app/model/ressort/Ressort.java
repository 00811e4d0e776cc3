/*
 * Holds one content section, with its id, title, adzone and ivw values, its list of article cards,
 * and a paywall flag, each bound to a JSON key. It also holds htmlUrl and htmlContent, which carry
 * no JSON annotations. Every field is final and is set once by the constructor.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ressort {

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("adzone")
    public final String adzone;

    @Expose
    @SerializedName("ivw")
    public final String ivw;

    @Expose
    @SerializedName("articleCards")
    public final List<ArticleCard> articleCards;

    /**
     * Boxed Boolean, so it can be null when unknown; unboxing a null value as a boolean throws a
     * NullPointerException.
     */
    @Expose
    @SerializedName("paywallGloballyDisabled")
    public final Boolean paywallGloballyDisabled;

    public final String htmlUrl;

    public final String htmlContent;

    public Ressort(String id,
                   String title,
                   String adzone,
                   String ivw,
                   List<ArticleCard> articleCards,
                   Boolean paywallGloballyDisabled,
                   String htmlUrl,
                   String htmlContent) {
        this.id = id;
        this.title = title;
        this.adzone = adzone;
        this.ivw = ivw;
        this.articleCards = articleCards;
        this.paywallGloballyDisabled = paywallGloballyDisabled;
        this.htmlUrl = htmlUrl;
        this.htmlContent = htmlContent;
    }
}
