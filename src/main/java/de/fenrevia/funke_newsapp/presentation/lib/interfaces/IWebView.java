package de.fenrevia.funke_newsapp.presentation.lib.interfaces;

/**
 * What CustomWebViewClient asks of the screen that shows its web view.
 */
public interface IWebView {

    void webViewClientShowProgress();

    void webViewClientHideProgress();

    /**
     * The page finished without content.
     */
    void handleWhitePage();

    /**
     * The url is that of the page that finished loading.
     */
    void onPageLoaded(String url);

    void openHome();

    void loadUrlInModal(String url, boolean showPaywallForLinkedArticle);
}
