/*
 * Operations a presenter asks of the article screen: web view setup, loading an article or push
 * URL, closing, the progress bar, font size changes and sharing.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article;

import de.fenrevia.funke_newsapp.presentation.model.article.ArticleViewData;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.Map;

interface ArticleView extends PresenterView {
    /**
     * The returned boolean gates loading: ArticlePresenter loads content only when this returns
     * true.
     */
    boolean setWebViewConfigsAndInit(String userAgent, ConfigurationManager.CookieConfig cookieConfig);

    void draw(ArticleViewData articleViewData);

    void close();

    void loadArticle(String articleUrl, Map<String, String> articleHeader);

    void openPushUrl(String pushUrl, ConfigurationManager.ArticleStylesConfig articleStylesConfig, Map<String, String> articleHeader);

    void showProgresBar();

    void hideProgresBar();

    void changeArticleFontSize();

    void setArticleFontSize(int articleFontSize);

    void shareUrl(String url);

}
