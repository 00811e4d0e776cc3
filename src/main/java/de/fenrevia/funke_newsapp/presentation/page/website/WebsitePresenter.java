/*
 * Presenter for a page that shows a web address inside the app. On attach it gathers cookie
 * settings, article styles and the configured user agent, and hands them to the view. It sets the
 * title and loads the url only when the view reports a successful web view setup. Clicks either
 * close the page or track and share the url.
 */
package de.fenrevia.funke_newsapp.presentation.page.website;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

public class WebsitePresenter implements Presenter<WebsiteView> {

    private final TrackingRepository trackingRepository;
    private final String title;
    private final String url;
    private WebsiteView view;
    private ConfigurationManager.ArticleStylesConfig articleStylesConfig;

    public WebsitePresenter(final TrackingRepository trackingRepository, final String title, final String url) {
        this.trackingRepository = trackingRepository;
        this.title = title;
        this.url = url;
    }

    @Override
    public void attach(final WebsiteView view) {
        this.view = view;
        final ConfigurationManager.CookieConfig cookieConfig = ConfigurationManager.createCookieConfig();
        ConfigurationManager.ArticleStylesConfig articleStylesConfig = ConfigurationManager.getArticleStylesConfig();
        setStyles(articleStylesConfig);
        // Assumes the remote data holder and its config are already loaded; the user agent string
        // goes straight to the view.
        String userAgentString = App.getFirebaseDataHolder().config.userAgent;
        // A false result from the view's setup skips both the title and the page load.
        if (view != null && view.setWebViewConfigsAndInit(userAgentString, cookieConfig)) {
            view.setTitleAndStyles(title, articleStylesConfig);
            // Without a URL argument the page stays empty.
            if (url != null) view.loadUrl(url);
        }
    }

    private void setStyles(ConfigurationManager.ArticleStylesConfig articleStylesConfig) {
        this.articleStylesConfig = articleStylesConfig;
    }

    @Override
    public void detach() {

    }

    @Override
    public void onClick(final Clickable clickable) {
        // Ids other than the two click areas are ignored.
        switch (clickable.id) {
            case R.id.website_back_click_area:
                view.close();
                break;
            case R.id.website_share_click_area:
                // Without a URL there is nothing to share.
                if (url == null) break;
                // The share is tracked with type "link" before the view shares the url.
                trackingRepository.trackShare(url, "link");
                view.share(url);
                break;
        }
    }
}
