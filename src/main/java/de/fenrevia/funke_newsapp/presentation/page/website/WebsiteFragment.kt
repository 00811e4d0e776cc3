/*
 * Shows a web page in a WebView under a styled header with a back arrow, a title and a share
 * button. onCreate builds a WebsitePresenter from the title and URL arguments, and onCreateView
 * binds the views and attaches that presenter. The overrides from WebsiteView and IWebView, such
 * as setTitleAndStyles, setWebViewConfigsAndInit, loadUrl, share and close, are how the presenter
 * and the web view client act on the screen. Taps on back and share reach the presenter as
 * Clickable values only between onResume and onPause, and the presenter is detached in onStop.
 */
package de.fenrevia.funke_newsapp.presentation.page.website

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView
import de.fenrevia.funke_newsapp.presentation.lib.web.CustomWebViewClient
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

/**
 * Fragment that shows a website in a WebView.
 *
 * Set up the WebView using a `CustomWebViewClient` that derives from the `WebViewClient`.
 */
class WebsiteFragment : BaseFragment(), WebsiteView, IWebView, View.OnClickListener {

    var sharedPreferencesModule: SharedPreferencesModule? = null

    private var presenter : WebsitePresenter? = null

    private var webView: WebView? = null
    private var websiteHeaderContainer: RelativeLayout? = null
    private var backClickArea: ImageView? = null
    private var shareClickArea: ImageView? = null
    private var title: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferencesModule = App.getComponent().dataModule.getSharedPreferencesModule()
        // The title and URL come from the fragment arguments under TITLE and URL, and either one
        // is null when its argument is missing.
        presenter = WebsitePresenter(
            App.getComponent().dataModule.getTrackingRepository(),
            arguments?.getString(TITLE),
            arguments?.getString(URL)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_website, container, false)
        webView = rootView.findViewById(R.id.website_webview)
        websiteHeaderContainer = rootView.findViewById(R.id.website_header_container)
        backClickArea = rootView.findViewById(R.id.website_back_click_area)
        shareClickArea = rootView.findViewById(R.id.website_share_click_area)
        title = rootView.findViewById(R.id.website_header_text)

        // The views are looked up before attach, so a view call the presenter makes right away
        // already finds them assigned.
        presenter?.attach(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // get and set website style config
        val styleConfig = ConfigurationManager.getArticleStylesConfig()
        // The header colour and title style come from the article style config, and
        // setTitleAndStyles can apply a config again later together with the title.
        setStyles(styleConfig)
    }

    private fun setStyles(websiteConfig: ConfigurationManager.ArticleStylesConfig) {
        websiteHeaderContainer?.setBackgroundColor(LayoutUtils.parseColor(websiteConfig.navigationBarBackgroundColor))
        ConfigUtils.setFirebaseItemStyle(title, websiteConfig.titleStyle)

        applyBackButtonTint(backClickArea)
    }

    /**
     * Tints the back arrow with the configured backArrowColor. Nothing changes when the navigation
     * style or the button is null. A colour string that Color.parseColor cannot read throws, and
     * the exception is caught and printed, so the arrow keeps its default tint.
     */
    private fun applyBackButtonTint(backArrowButton: ImageView?) {
        try {
            App.getFirebaseDataHolder().style.navigationView?.let { navigationView ->
                backArrowButton?.let {
                    ImageViewCompat.setImageTintList(
                        it, ColorStateList.valueOf(
                            Color.parseColor(
                                navigationView.backArrowColor
                            )
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("WebsiteScreen")
        // The listeners are set only while the fragment is resumed and are cleared in onPause, so
        // taps made while paused never reach the presenter.
        backClickArea?.setOnClickListener(this)
        shareClickArea?.setOnClickListener(this)
    }

    override fun onPause() {
        backClickArea?.setOnClickListener(null)
        shareClickArea?.setOnClickListener(null)
        super.onPause()
    }

    override fun onStop() {
        presenter?.detach()
        super.onStop()
    }

    /**
     * With no activity attached, the cast yields null and no modal opens.
     */
    override fun loadUrlInModal(url: String, showPaywallForLinkedArticle: Boolean) {
        (activity as BaseActivity?)?.openLinkInModal(url, showPaywallForLinkedArticle)
    }

    override fun setTitleAndStyles(
        titleText: String?,
        styleConfig: ConfigurationManager.ArticleStylesConfig
    ) {
        websiteHeaderContainer?.setBackgroundColor(
            LayoutUtils.parseColor(
                styleConfig.navigationBarBackgroundColor
            )
        )
        ConfigUtils.setFirebaseItemStyle(title, styleConfig.titleStyle)
        // A null title clears the header text.
        title?.text = titleText ?: ""
    }

    override fun loadUrl(url: String) {
        // The flavor decides whether a Referer header is sent. Its value is the flavor's
        // urlReferer, not the loaded URL, so with the option on, loadUrl(u) requests u with
        // Referer set to that configured value.
        if (FlavorConfigurator.configuration().sendUrlRequestAsReferer()) {
            val refererHeaders: MutableMap<String, String> = HashMap()

            refererHeaders[REFERER] = FlavorConfigurator.configuration().urlReferer()

            webView?.loadUrl(url, refererHeaders)
        } else {
            webView?.loadUrl(url)
        }
    }

    override fun close() {
        if (activity != null) {
            // Closing goes through the activity's back handling, and without an activity nothing
            // happens.
            activity?.onBackPressed()
        }
    }

    override fun share(url: String) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(
            Intent.createChooser(
                sharingIntent,
                getString(R.string.share_article_title)
            )
        )
    }

    override fun onClick(view: View) {
        // The clicked view's id and tag are passed on, and the presenter decides what the click
        // means.
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    /**
     * Progress, page-finished and white-page events from the web view client arrive here but
     * change nothing on this screen.
     */
    override fun webViewClientShowProgress() {}
    override fun webViewClientHideProgress() {}
    override fun onPageLoaded(currentlyFinishingUrl: String) {}
    override fun handleWhitePage() {}



    /**
     * Wires in CustomWebViewClient and a plain WebChromeClient, accepts cookies, sets the given
     * user agent and applies the settings below. It returns true in every case.
     */
    private fun initWebView(userAgent: String): Boolean {
        val customWebViewClient = CustomWebViewClient(
            this,
            activity,null)

        webView?.webViewClient = customWebViewClient
        webView?.webChromeClient = WebChromeClient()

        CookieManager.getInstance().setAcceptCookie(true)
        CookieSyncManager.createInstance(webView?.context).sync()
        val webSettings: WebSettings? = webView?.settings
        webSettings?.userAgentString = userAgent
        // Debugging of the page contents is on only in debuggable builds. With FLAG_DEBUGGABLE
        // set, the AND is non-zero. With a missing context or missing flags it falls back to 0,
        // which gives false.
        val debuggable = ((webView?.context?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        WebView.setWebContentsDebuggingEnabled(debuggable)
        webSettings?.javaScriptEnabled = true
        webSettings?.loadWithOverviewMode = true
        webSettings?.useWideViewPort = true
        webSettings?.setSupportZoom(false)
        webSettings?.builtInZoomControls = true
        webSettings?.domStorageEnabled = true
        webSettings?.javaScriptCanOpenWindowsAutomatically = true
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images.
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings?.allowContentAccess = true
        webSettings?.allowFileAccess = false
        webSettings?.displayZoomControls = false

        return true
    }

    /**
     * Sets up the web view with the given user agent and returns initWebView's result, which is
     * true.
     */
    override fun setWebViewConfigsAndInit(
        userAgent: String,
        cookieConfig: ConfigurationManager.CookieConfig
    ): Boolean {
        return initWebView(userAgent)
    }



    override fun openHome() {
        //empty
    }

    /**
     * URL and TITLE are the argument keys read in onCreate, and REFERER is the header name that
     * loadUrl sends.
     */
    companion object {
        const val URL = "url"
        const val TITLE = "title"
        const val REFERER = "Referer"
        const val SHOW_PAYWALL = "showPaywall"
    }

}
