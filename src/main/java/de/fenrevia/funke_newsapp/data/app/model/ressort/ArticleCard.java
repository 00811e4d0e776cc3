/*
 * Represents one entry in a section's card list: either an article teaser with pictures, texts,
 * dates, sharing and premium data, or a card defined mainly by its viewType, variant and teasers.
 * Fields keyed for JSON come in by name. The rest are set by one of five constructors, and the
 * shorter ones fill most fields they are not given with empty strings, an empty list or 0. The
 * class is Parcelable so a card can pass between Android components; writeToParcel and the Parcel
 * constructor must stay in step field for field, and only the fields they handle survive the trip.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ArticleCard implements Parcelable {

    /**
     * Not final, so it can be replaced after construction. The constructors set it either to a
     * random UUID string or to an empty string.
     */
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("pictureUrlWide")
    public final String pictureUrlWide;

    @Expose
    @SerializedName("pictureUrl")
    public final String pictureUrl;

    @Expose
    @SerializedName("articleUrl")
    public final String articleUrl;

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("topic")
    public final String topic;

    @Expose
    @SerializedName("teaserText")
    public final String teaserText;

    /**
     * teaserLocation, articleIndex, viewType, author, teasers, flags, variant and ressortPath
     * carry no Gson annotations, unlike the JSON-keyed fields around them.
     */
    public final String teaserLocation;

    @Expose
    @SerializedName("publishDate")
    public final String publishDate;

    @Expose
    @SerializedName("updatedAt")
    public final String updatedAt;

    @Expose
    @SerializedName("articleId")
    public final String articleId;

    @Expose
    @SerializedName("shareUrl")
    public final String shareUrl;

    @Expose
    @SerializedName("isPremium")
    public final boolean isPremium;

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("labelColor")
    public final String labelColor;

    @Expose
    @SerializedName("characteristics")
    public final List<String> characteristics;

    @Expose
    @SerializedName("teaserIcon")
    public final String teaserIcon;

    public final int articleIndex;

    public int viewType;

    public String author;

    /**
     * Only two constructors set teasers; the others leave it null, and it is not written to a
     * Parcel.
     */
    public List<RessortComponentTeaser> teasers;

    public final String flags;

    public String variant;
    public String ressortPath;

    /**
     * Builds a card from basic article data. id and articleId each get a fresh random UUID, so two
     * cards built from the same arguments still differ by id. Other text fields become empty
     * strings, characteristics an empty list, and viewType and articleIndex 0, while teasers and
     * ressortPath stay null.
     */
    public ArticleCard(String pictureUrl, String title, String articleUrl, boolean isPremium, String shareUrl, String pictureUrlWide) {
        this.pictureUrlWide = pictureUrlWide;
        this.id = UUID.randomUUID().toString();
        this.pictureUrl = pictureUrl;
        this.title = title;
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = UUID.randomUUID().toString();
        this.shareUrl = shareUrl;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.label = "";
        this.labelColor = "";
        this.viewType = 0;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
        this.variant = "";
    }

    /**
     * Assigns every argument exactly as given, with no defaults or null checks. The caller's
     * characteristics and teasers lists are stored by reference, not copied.
     */
    public ArticleCard(String id,
                       String pictureUrl,
                       String title,
                       String topic,
                       String teaserText,
                       String teaserLocation,
                       String publishDate,
                       String updatedAt,
                       String articleId,
                       String shareUrl,
                       String articleUrl,
                       boolean isPremium,
                       String label,
                       String labelColor,
                       int viewType,
                       List<String> characteristics,
                       String teaserIcon,
                       String pictureUrlWide,
                       String author,
                       int articleIndex,
                       String flags,
                       String variant,
                       List<RessortComponentTeaser> teasers,
                       String ressortPath) {
        this.id = id;
        this.pictureUrl = pictureUrl;
        this.title = title;
        this.topic = topic;
        this.teaserText = teaserText;
        this.teaserLocation = teaserLocation;
        this.publishDate = publishDate;
        this.updatedAt = updatedAt;
        this.articleId = articleId;
        this.shareUrl = shareUrl;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.label = label;
        this.labelColor = labelColor;
        this.viewType = viewType;
        this.characteristics = characteristics;
        this.teaserIcon = teaserIcon;
        this.pictureUrlWide = pictureUrlWide;
        this.author = author;
        this.articleIndex = articleIndex;
        this.flags = flags;
        this.variant = variant;
        this.teasers = teasers;
        this.ressortPath = ressortPath;
    }

    /**
     * Builds a card carrying only a title, viewType, variant and ressortPath, with a random UUID
     * as its id. articleId and every other string are empty, and teasers stays null.
     */
    public ArticleCard(String title, int viewType, String variant, String ressortPath) {
        this.id = UUID.randomUUID().toString();
        this.pictureUrlWide = "";
        this.pictureUrl = "";
        this.title = title;
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = "";
        this.shareUrl = "";
        this.articleUrl = "";
        this.isPremium = false;
        this.label = "";
        this.labelColor = "";
        this.viewType = viewType;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
        this.variant = variant;
        this.ressortPath = ressortPath;
    }

    /**
     * Builds a card that wraps a teaser list under the given viewType and variant. Its id is an
     * empty string rather than a UUID, and ressortPath stays null.
     */
    public ArticleCard(int viewType, String variant, List<RessortComponentTeaser> teasers) {
        this.id = "";
        this.pictureUrlWide = "";
        this.pictureUrl = "";
        this.title = "";
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = "";
        this.shareUrl = "";
        this.articleUrl = "";
        this.isPremium = false;
        this.label = "";
        this.labelColor = "";
        this.viewType = viewType;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
        this.variant = variant;
        this.teasers = teasers;
    }

    /**
     * The single picture URL fills both pictureUrl and pictureUrlWide. variant, teasers and
     * ressortPath are not set and stay null.
     */
    public ArticleCard(int viewType, String articleUrl, String pictureUrlWide) {
        this.id = "";
        this.pictureUrlWide = pictureUrlWide;
        this.pictureUrl = pictureUrlWide;
        this.articleUrl = articleUrl;
        this.title = "";
        this.topic = "";
        this.teaserText = "";
        this.teaserLocation = "";
        this.publishDate = "";
        this.updatedAt = "";
        this.articleId = "";
        this.shareUrl = "";
        this.isPremium = false;
        this.label = "";
        this.labelColor = "";
        this.viewType = viewType;
        this.characteristics = new ArrayList<>();
        this.teaserIcon = "";
        this.author = "";
        this.articleIndex = 0;
        this.flags = "";
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Reordering one method without
     * the other shifts every later value into the wrong field. teasers and ressortPath are not
     * read, so they come back null.
     */
    protected ArticleCard(Parcel in) {
        id = in.readString();
        title = in.readString();
        topic = in.readString();
        teaserText = in.readString();
        teaserLocation = in.readString();
        publishDate = in.readString();
        updatedAt = in.readString();
        articleId = in.readString();
        shareUrl = in.readString();
        articleUrl = in.readString();
        // isPremium travels as the string "1" or "0"; any other value, including null, reads as
        // false.
        String premium = in.readString();
        isPremium = premium != null && premium.equals("1");
        label = in.readString();
        labelColor = in.readString();
        viewType = in.readInt();
        // Yields null if a null list was written, so characteristics can be null after unparceling
        // even though the shorter constructors give an empty list.
        characteristics = in.createStringArrayList();
        teaserIcon = in.readString();
        pictureUrl = in.readString();
        pictureUrlWide = in.readString();
        author = in.readString();
        articleIndex = in.readInt();
        flags = in.readString();
        variant = in.readString();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(topic);
        dest.writeString(teaserText);
        dest.writeString(teaserLocation);
        dest.writeString(publishDate);
        dest.writeString(updatedAt);
        dest.writeString(articleId);
        dest.writeString(shareUrl);
        dest.writeString(articleUrl);
        dest.writeString(isPremium ? "1" : "0");
        dest.writeString(label);
        dest.writeString(labelColor);
        dest.writeInt(viewType);
        dest.writeStringList(characteristics);
        dest.writeString(teaserIcon);
        dest.writeString(pictureUrl);
        dest.writeString(pictureUrlWide);
        dest.writeString(author);
        dest.writeInt(articleIndex);
        // this. is required here, because the bare name flags means the int parameter, not the
        // card's field.
        dest.writeString(this.flags);
        dest.writeString(variant);
    }

    /**
     * Android calls this to recreate cards from a Parcel; newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Creator<ArticleCard> CREATOR = new Creator<ArticleCard>() {
        @Override
        public ArticleCard createFromParcel(Parcel in) {
            return new ArticleCard(in);
        }

        @Override
        public ArticleCard[] newArray(int size) {
            return new ArticleCard[size];
        }
    };
}
