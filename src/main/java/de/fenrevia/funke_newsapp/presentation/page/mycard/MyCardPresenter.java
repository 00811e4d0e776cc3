/*
 * Configures the card WebView and relays view actions to the activity-scoped MainViewModel.
 * setUpWebView installs MYCardWebViewClient with the page listener and exposes
 * MyCardWebViewInterface to page scripts. It also enables JavaScript, DOM storage and third-party
 * cookies and applies the configured user agent. attach stores the view that onClick calls back
 * on, and detach leaves that reference in place.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.annotation.SuppressLint;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.util.CookieHelper;

public class MyCardPresenter implements Presenter<MyCardView> {

    private MyCardView mView;
    private final MainViewModel mainViewModel;

    public MyCardPresenter(MainViewModel mainViewModel) {
        this.mainViewModel = mainViewModel;
    }

    @Override
    public void attach(MyCardView view) {
        this.mView = view;
    }

    @Override
    public void detach() {

    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setUpWebView(WebView webView, IWebView webviewListener, MyCardJSView mycardJSView) {
        // The listener receives the progress and page-loaded callbacks that drive the fragment's
        // history.
        webView.setWebViewClient(new MYCardWebViewClient(webviewListener));
        webView.setWebChromeClient(new WebChromeClient());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Page scripts reach this object as window.appInterfaceAndroid; it only works because
        // JavaScript is enabled below.
        webView.addJavascriptInterface(new MyCardWebViewInterface(mycardJSView), "appInterfaceAndroid");

        WebSettings webSettings = webView.getSettings();

        webSettings.setUserAgentString(App.getFirebaseDataHolder().config.userAgent);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Zoom is off: pinch support is disabled, and the built-in control buttons are not
        // displayed.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // HTTPS pages are not allowed to load any HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(false);

        CookieHelper.getInstance().adjustCookies();
    }

    public void openScanner() {
        // postValue can be called from any thread; observers of this LiveData receive the null
        // value on the main thread.
        mainViewModel.openMyCardScannerLiveData.postValue(null);
    }


    @Override
    public void onClick(Clickable clickable) {
        // Only the header back area is handled; clicks with any other id are ignored.
        if (clickable.id == R.id.navigation_back_click_area) {
            mView.backButtonClicked();
        }
    }


}
