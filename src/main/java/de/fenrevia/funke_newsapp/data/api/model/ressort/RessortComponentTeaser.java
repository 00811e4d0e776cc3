/*
 * Gson fills the private fields by reflection, and each getter returns its field as it is. A
 * missing key or JSON null leaves the field null. The getters for authors and flags carry no
 * @Nullable, but they read null in that case too.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One article teaser of a ressort component or of a search result. fullPath is the article's
 * path below the edition's article root; paid marks a plus article.
 */
public class RessortComponentTeaser {

    @Expose
    @SerializedName("fullPath")
    private String fullPath;

    /**
     * Boxed, so there are three results: true, false, and null when the key is missing; unboxing
     * the null throws.
     */
    @Expose
    @SerializedName("paid")
    private Boolean paid;

    @Expose
    @SerializedName("teaserImage")
    private TeaserImage teaserImage;

    @Expose
    @SerializedName("authors")
    private List<Author> authors;

    @Expose
    @SerializedName("flags")
    private List<String> flags;

    @Expose
    @SerializedName("teaserTitle")
    private String teaserTitle;

    @Expose
    @SerializedName("teaserSubtitle")
    private String teaserSubtitle;

    @Expose
    @SerializedName("teaserIntro")
    private String teaserIntro;

    @Expose
    @SerializedName("teaserLocation")
    private String teaserLocation;

    /**
     * Seconds since the epoch, as text.
     */
    @Expose
    @SerializedName("publishDate")
    private String publishDate;

    @Expose
    @SerializedName("shareUrl")
    private String shareUrl;

    @Nullable
    public String getFullPath() {
        return fullPath;
    }

    @Nullable
    public Boolean getPaid() {
        return paid;
    }

    @Nullable
    public TeaserImage getTeaserImage() {
        return teaserImage;
    }

    /**
     * Null when the teaser has no authors key; a present empty array gives an empty list.
     */
    public List<Author> getAuthors() {
        return authors;
    }

    /**
     * Same rule as authors: null for a missing key, an empty list for an empty array.
     */
    public List<String> getFlags() {
        return flags;
    }

    @Nullable
    public String getTeaserTitle() {
        return teaserTitle;
    }

    @Nullable
    public String getTeaserSubtitle() {
        return teaserSubtitle;
    }

    @Nullable
    public String getTeaserIntro() {
        return teaserIntro;
    }

    @Nullable
    public String getTeaserLocation() {
        return teaserLocation;
    }

    @Nullable
    public String getPublishDate() {
        return publishDate;
    }

    @Nullable
    public String getShareUrl() {
        return shareUrl;
    }
}
