/*
 * Presenter for an article screen that keeps the article's metadata from construction and drives
 * an ArticleView. attach stores the view, hides the spinner unless it should stay, builds cookie
 * and style settings from the app's remote configuration holder, and loads content only if the
 * view reports its web view is ready; loading first sends a tracking event, then opens either the
 * push URL or the article URL. attach also registers a broadcast receiver that reapplies the
 * stored font size, and detach unregisters it, so the two calls must be paired. onClick routes the
 * back, font and share taps to the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.ArticleDetailsProperties;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ArticlePresenter implements Presenter<ArticleView> {

    private final String articleId;
    private final String articleTitle;
    private final String articleType;
    private final String articlePublishDate;
    private final String articleModificationDate;
    private final String ressortTitle;
    private final String pushUrl;
    private final String articleUrl;
    private final String shareUrl;
    private final boolean userIsLoggedIn;
    private final boolean userIsSubscribed;
    private final boolean userHasAppAbo;
    private final boolean isSpinnerActive;
    private final boolean isPremium;

    /**
     * Set only in attach and not cleared by detach, so onClick before attach would dereference
     * null.
     */
    private ArticleView view;

    /**
     * Built in attach before load runs, because openPushUrl receives it.
     */
    private ConfigurationManager.ArticleStylesConfig articleStylesConfig;

    /**
     * Not read by the presenter itself; the view side records and queries it through the accessor
     * pair at the end, and it starts false for each presenter.
     */
    private boolean isArticleFontSizeHandledOnInitialLoad = false;

    /**
     * Kept so detach can unregister the very instance registered in attach.
     */
    private BroadcastReceiver broadcastReceiver;

    ArticlePresenter(String articleId,
                     String articleTitle,
                     String articleType,
                     String articlePublishDate,
                     String articleModificationDate,
                     String ressortTitle,
                     String pushUrl,
                     boolean isPremium,
                     String articleUrl,
                     String shareUrl,
                     boolean userIsLoggedIn,
                     boolean userIsSubscribed,
                     boolean userHasAppAbo,
                     boolean isSpinnerActive) {

        this.articleId = articleId;
        this.articleTitle = articleTitle;
        this.articleType = articleType;
        this.articlePublishDate = articlePublishDate;
        this.articleModificationDate = articleModificationDate;
        this.ressortTitle = ressortTitle;
        this.isPremium = isPremium;
        this.pushUrl = pushUrl;
        this.articleUrl = articleUrl;
        this.shareUrl = shareUrl;
        this.userIsLoggedIn = userIsLoggedIn;
        this.userIsSubscribed = userIsSubscribed;
        this.userHasAppAbo = userHasAppAbo;
        this.isSpinnerActive = isSpinnerActive;
    }

    @Override
    public void attach(ArticleView view) {
        this.view = view;

        // With isSpinnerActive true the progress bar is left as the view shows it.
        if (!isSpinnerActive) {
            view.hideProgresBar();
        }

        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        ConfigurationManager.CookieConfig cookieConfig = new ConfigurationManager.CookieConfig(
                firebaseDataHolder.config.cookieDomain,
                firebaseDataHolder.config.userStatusTrackingCookie,
                firebaseDataHolder.config.cookieDomains,
                firebaseDataHolder.config.userDataCookiesEnabled,
                firebaseDataHolder.config.customCookies
        );
        articleStylesConfig = new ConfigurationManager.ArticleStylesConfig(firebaseDataHolder.style.articleView);
        // If the view reports setup failed, nothing is loaded and no article tracking event is
        // sent.
        if (this.view.setWebViewConfigsAndInit(firebaseDataHolder.config.userAgent, cookieConfig)) {
            load();
        }

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to the Medium option's value when no size is stored; the long is
                // narrowed to int for the view.
                long fontSizeOptionId = App.getComponent().getDataModule().getSharedPreferencesModule().getLongSynchronously("key_article_font_size", ArticleFontType.Medium.getVal());
                view.setArticleFontSize((int) fontSizeOptionId);
            }
        };
        // RECEIVER_NOT_EXPORTED exists only from Android 13 (TIRAMISU) on and keeps other apps'
        // broadcasts out; older releases use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(broadcastReceiver, new IntentFilter("pp_article_change_font_size"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getApplication().registerReceiver(broadcastReceiver, new IntentFilter("pp_article_change_font_size"));
        }
    }

    protected void trackRessort() {
        // Sends a fixed page label to the tracking repository.
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Artikelseite");
    }

    private void load() {
        // Tracking always happens before any URL is opened. A non-empty push URL wins; an empty
        // push URL falls through to articleUrl, and if both are missing only the tracking event is
        // sent.
        trackArticle();
        if (pushUrl != null && !pushUrl.isEmpty()) {
            this.view.openPushUrl(pushUrl, articleStylesConfig, getAuthHeader());
        } else if (articleUrl != null) {
            this.view.loadArticle(articleUrl, getAuthHeader());
        }
    }

    // No extra request headers are sent; authentication relies on the configured cookies.
    private Map<String, String> getAuthHeader() {
        return new HashMap<>();
    }

    @Override
    public void detach() {
        // The null check makes detach harmless before attach or when repeated, since unregistering
        // an unknown receiver makes Android throw IllegalArgumentException.
        if (broadcastReceiver != null) {
            App.getApplication().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onClick(Clickable clickable) {
        // Ids matching none of the three click areas are ignored.
        int id = clickable.id;
        if (id == R.id.back_click_area) {
            view.close();
        } else if (id == R.id.font_change_click_area) {
            view.changeArticleFontSize();
        } else if (id == R.id.share_click_area) {
            // The share URL is rewritten through the configured share scheme and host before the
            // view gets it.
            view.shareUrl(replaceArticleShareUrl(shareUrl));
        }
    }

    /**
     * Replaces scheme and host of the given URL with the configured custom share scheme and host, if set.
     */
    public static String replaceArticleShareUrl(String input) {
        // Any failure here, such as a malformed or null input or an unusable custom scheme, is
        // caught and the input is returned unchanged.
        try {
            ArticleDetailsProperties articleDetailsProperties = App.getFirebaseDataHolder().config.articleDetailsProperties;
            if (articleDetailsProperties != null && articleDetailsProperties.getArticleShare() != null) {
                String customShareScheme = articleDetailsProperties.getArticleShare().getCustomShareScheme();
                String customShareHost = articleDetailsProperties.getArticleShare().getCustomShareHost();
                // Only the host decides whether to rewrite; the scheme is used as it is and, if
                // invalid, the URL constructor throws into the catch.
                if (customShareHost != null && !customShareHost.isEmpty()) {
                    URL url = new URL(input);
                    // Port, path and query come from the input, and a port of -1 means none is
                    // written. getFile excludes the fragment, so a trailing "#section" is dropped
                    // from the result.
                    return new URL(customShareScheme, customShareHost, url.getPort(), url.getFile()).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    private void trackArticle() {
        // Each value goes in under a fixed key, and null metadata is stored as null rather than
        // skipped.
        Bundle bundle = new Bundle();
        bundle.putString("artikel_id", articleId);
        bundle.putString("artikel_title", articleTitle);
        bundle.putString("artikel_type", articleType);
        bundle.putString("artikel_pubdate", articlePublishDate);
        bundle.putString("artikel_modification", articleModificationDate);
        bundle.putString("artikel_ressort", ressortTitle);
        App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "artikel_lesen", bundle);
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleId() {
        return articleId;
    }

    /**
     * Read and written only by other code; see the field above.
     */
    public boolean isArticleFontSizeHandledOnInitialLoad() {
        return isArticleFontSizeHandledOnInitialLoad;
    }

    public void setArticleFontSizeHandledOnInitialLoad(boolean articleFontSizeHandledOnInitialLoad) {
        isArticleFontSizeHandledOnInitialLoad = articleFontSizeHandledOnInitialLoad;
    }
}
