/*
 * A teaser-list cell model that gets its data either from an ArticleCard or from plain values
 * passed to a constructor. When a card is present, most getters read from the card and fall back
 * to the fields only when there is none. Which constructor is used decides which fields are
 * filled: article meta, html content, a counter or a simple title and type. Position and ressort
 * id are never set by a constructor and are assigned afterwards through their setters.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;

import java.util.ArrayList;
import java.util.List;

public class CellModel extends BaseModel {
    private String title;
    /**
     * Filled, together with htmlUrl, only by the three-string constructor.
     */
    public String htmlContent;
    private ExtraTypes extraTypes;
    private int type;
    private String imageURL;
    private String teaser;
    private String ressortId;
    private String topic;
    private String cellId;
    private String label;
    /**
     * Stays 0 unless the card, counter and spacing constructor is used.
     */
    private int counter = 0;
    private boolean isPlusArticle;
    /**
     * Stays null for cells built by the title/type, html and counter constructors, and
     * getArticleMeta then returns null.
     */
    private List<ArticleMeta> meta;
    private int position;
    private LABELSTYLE labelStyle;
    private boolean includeBottomSpacing = false;
    private ArticleCard card;
    public String htmlUrl;

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public enum LABELSTYLE {
        DEFAULT, EMPHASIZED, OPTI_2;

        LABELSTYLE() {
        }
    }
    public CellModel() {
    }

    /**
     * Sets only card, cellId and meta, and derives meta from the card's characteristics; the other
     * fields are left at their defaults.
     */
    public CellModel(ArticleCard card) {
        this.card = card;
        this.cellId = card.articleId;
        this.meta = new ArrayList<>();

        if (card.characteristics != null) {
            for (String characteristic : card.characteristics) {
                // Each characteristic is compared by exact content against four known values, and
                // strings that match none are ignored. For example, ["VIDEO", "X", "VIDEO"] yields
                // [VIDEO, VIDEO], so duplicates are kept and the input order is preserved.
                if (characteristic.contentEquals("GALLERY")) {
                    this.meta.add(ArticleMeta.GALLERY);
                }
                if (characteristic.contentEquals("VIDEO")) {
                    this.meta.add(ArticleMeta.VIDEO);
                }
                if (characteristic.contentEquals("PODCAST")) {
                    this.meta.add(ArticleMeta.PODCAST);
                }
                if (characteristic.contentEquals("COMMENTS")) {
                    this.meta.add(ArticleMeta.COMMENTS);
                }
            }
        }

    }

    public CellModel(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public CellModel(String cellId, String htmlUrl, String htmlContent) {
        this.cellId = cellId;
        this.htmlUrl = htmlUrl;
        this.htmlContent = htmlContent;
    }

    public CellModel(String cellId, String title, String teaser, int type, ArticleMeta articleMeta, ExtraTypes extraTypes,
                     boolean isPlusArticle, String imageURL, String topic, String label, LABELSTYLE labelStyle) {
        this.cellId = cellId;
        this.title = title;
        this.type = type;
        this.imageURL = imageURL;
        this.teaser = teaser;
        this.extraTypes = extraTypes;
        this.meta = new ArrayList<>();
        // The list always holds exactly one entry, the passed value, which is added even when it
        // is null.
        this.meta.add(articleMeta);
        this.isPlusArticle = isPlusArticle;
        this.topic = topic;
        this.label = label;
        this.labelStyle = labelStyle;
    }

    /**
     * Leaves cellId and meta unset, so getCellId returns null and getArticleMeta returns null for
     * such cells.
     */
    public CellModel(ArticleCard card, int counter, boolean includeBottomSpacing) {
        this.card = card;
        this.counter = counter;
        this.includeBottomSpacing = includeBottomSpacing;
    }

    @Override
    public int getViewType() {
        // A card's view type takes precedence over the type field, which is used only for cells
        // built without a card.
        if (card != null) {
            // a default card without a picture is shown with view type 1
            if (card.viewType == TeaserAdapter.TYPE_BIG && (card.pictureUrl == null || card.pictureUrl.isEmpty())) {
                return TeaserAdapter.TYPE_BIG_NO_IMAGE;
            }
            return card.viewType;
        }
        return type;
    }

    public ExtraTypes getExtraInformation() {
        return extraTypes;
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return meta;
    }

    @Override
    public boolean isPlusArticle() {
        // The card's premium flag wins over the isPlusArticle field whenever a card is present.
        if (card != null) {
            return card.isPremium;
        }
        return isPlusArticle;
    }

    public String getCellId() {
        return cellId;
    }

    public String getImageURL(boolean withHighResolution) {
        if (card != null) {
            // Null and empty URLs count as missing. For example, with withHighResolution true, an
            // empty pictureUrlWide and a pictureUrl of "a", the result is "a"; with both card URLs
            // missing, the method falls through to imageURL.
            if (withHighResolution && card.pictureUrlWide != null && !card.pictureUrlWide.isEmpty()) {
                return card.pictureUrlWide;
            } else {
                if (card.pictureUrl != null && !card.pictureUrl.isEmpty()) {
                    return card.pictureUrl;
                }
            }
        }
        // Card-built cells never set imageURL, so the result is null when their card has no usable
        // URL.
        return imageURL;
    }

    public String getTeaser() {
        if (card != null) {
            return card.teaserText;
        }
        return teaser;
    }

    public String getTitle() {
        if (card != null) {
            return card.title;
        }
        return title;
    }

    public String getRessortId() {
        return ressortId;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getTopic() {
        if (card != null) {
            return card.topic;
        }
        return topic;
    }

    public String getLabel() {
        if (card != null) {
            return card.label;
        }
        return label;
    }


    public LABELSTYLE getLabelStyle() {
        // With a card, any labelColor other than "EMPHASIZED" maps to DEFAULT; for example, "RED"
        // gives DEFAULT. A card whose labelColor is null falls through to the labelStyle field,
        // which card constructors leave null.
        if (card != null && card.labelColor != null) {
            if (card.labelColor.contentEquals("EMPHASIZED")) {
                return LABELSTYLE.EMPHASIZED;
            } else {
                return LABELSTYLE.DEFAULT;
            }
        }
        return labelStyle;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRessortId(String ressortId) {
        this.ressortId = ressortId;
    }

    /**
     * Reads the card directly, so this may only be called on cells built with a card.
     */
    public String getTeaserIconType() {
        return this.card.teaserIcon;
    }

    public ArticleCard getCard() {
        return card;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isIncludeBottomSpacing() {
        return includeBottomSpacing;
    }

    /**
     * Returns an empty string rather than null when there is no card.
     */
    public String getPublishDate() {
        if (card != null) {
            return card.publishDate;
        }
        return "";
    }
}
