package de.fenrevia.funke_newsapp.presentation.page.mycard;

/**
 * What the MyCard web pages may ask of the screen through MyCardWebViewInterface. The calls come
 * on the WebView's JavaScript bridge thread, not on the UI thread.
 */
interface MyCardJSView {
    /**
     * This arrives on the bridge thread, so work on views has to be moved to the UI thread.
     */
    void openScanner();

    void setPageTitle(String title);
}
