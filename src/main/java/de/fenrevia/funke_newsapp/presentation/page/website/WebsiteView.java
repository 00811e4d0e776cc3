/*
 * Operations the website presenter calls on its screen; setWebViewConfigsAndInit returns whether
 * the web view is ready for the title and the url.
 */
package de.fenrevia.funke_newsapp.presentation.page.website;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

interface WebsiteView extends PresenterView {
    void close();

    void share(final String url);

    void loadUrl(String url);

    boolean setWebViewConfigsAndInit(String userAgent, ConfigurationManager.CookieConfig cookieConfig);

    void setTitleAndStyles(String title, ConfigurationManager.ArticleStylesConfig articleStylesConfig);
}
