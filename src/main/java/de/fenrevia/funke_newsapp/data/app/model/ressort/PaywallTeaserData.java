package de.fenrevia.funke_newsapp.data.app.model.ressort;

/**
 * A pager page that shows the paywall teaser of an article instead of the article.
 */
public class PaywallTeaserData {

    public final ArticleCard articleCard;
    public final String ressortId;
    public final String articleId;
    public final String pictureUrl;
    public final String topic;
    public final String articleTitle;
    public final boolean isLoggedIn;
    /**
     * True when the teaser stands for an article linked from another article.
     */
    public final boolean isLinkedArticle;

    public PaywallTeaserData(ArticleCard articleCard, String ressortId, String articleId, String pictureUrl, String topic, String articleTitle, boolean isLoggedIn, boolean isLinkedArticle) {
        this.articleCard = articleCard;
        this.ressortId = ressortId;
        this.articleId = articleId;
        this.pictureUrl = pictureUrl;
        this.topic = topic;
        this.articleTitle = articleTitle;
        this.isLoggedIn = isLoggedIn;
        this.isLinkedArticle = isLinkedArticle;
    }
}
