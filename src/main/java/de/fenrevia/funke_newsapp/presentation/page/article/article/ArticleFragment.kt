/*
 * Shows one news article in a WebView and covers it with a paywall fragment when the article is
 * premium and the user has no access. An instance is built either from an article card for a
 * ressort pager (newInstance) or from push notification data (newInstanceForPush). onCreate turns
 * the arguments into an ArticlePresenter, which is attached in onStart and detached in onStop. The
 * fragment implements ArticleView callbacks that set up the web view, load the page and apply the
 * font size. Loading a URL sets a font size cookie, may add a subscriber parameter and a Referer
 * header, then rechecks the paywall. The scroll position is written to private preferences on
 * pause and restored once when the same article's view is created again.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.PushNotificationData
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView
import de.fenrevia.funke_newsapp.presentation.lib.web.CustomWebViewClient
import de.fenrevia.funke_newsapp.presentation.model.article.ArticleViewData
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesService
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils
import de.fenrevia.funke_newsapp.util.Util

import java.util.HashMap

import timber.log.Timber

/**
 * Name of the private preferences file that holds one saved scroll position under the keys "x",
 * "y" and "articleId". There is a single entry for all instances, so the last article paused
 * overwrites the one before.
 */
private const val ARTICLE_PREFS = "ArticleFragmentPrefs"

class ArticleFragment : BaseFragment(), ArticleView, IWebView, View.OnClickListener {

    /**
     * Built in onCreate from the arguments; while it is null, the lifecycle calls that use it do
     * nothing.
     */
    private var presenter: ArticlePresenter? = null
    /**
     * Overlay that hosts the PaywallFragment. Its visibility also serves as the "already shown"
     * check in showPaywall.
     */
    private var paywallContainer: View? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var progressLayout: View? = null
    /**
     * initWebView sets this on its first call, so that call alone returns true. onCreateView
     * resets it for each new view.
     */
    private var isWebViewInitialized: Boolean = false
    /**
     * Stored by onShowCustomView and invoked in onHideCustomView to tell the WebView that the
     * full-screen video view is gone.
     */
    private var customWebChromeClientCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * The web view's scrollY when a video entered full screen; it is scrolled back to this value
     * 300 ms after the video leaves full screen.
     */
    var webviewScrollPositionWhenVideoSetToFullscreen = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("onCreate %s -", this)

        // A URL under PUSH_URL ("url") wins; otherwise the parcelable push data supplies it.
        // newInstanceForPush sets only PUSH_NOTIFICATION_DATA, so for such instances pushUrl comes
        // from data.pushUrl.
        val url = arguments?.getString(PUSH_URL)
        // isNullOrEmpty also rejects "", so an empty url argument falls back to the push data as
        // well.
        val pushUrl = when (!url.isNullOrEmpty()) {
            true -> url
            else -> getNotificationDataFromArgument()?.pushUrl
        }

        // Bundle.getString yields null and Bundle.getBoolean yields false for a missing key; the
        // "?: false" only covers a fragment without arguments. A push instance therefore passes
        // nulls and falses for everything except pushUrl.
        presenter = ArticlePresenter(
            arguments?.getString(ARTICLE_ID),
            arguments?.getString(ARTICLE_TITLE),
            arguments?.getString(ARTICLE_TYPE),
            arguments?.getString(ARTICLE_PUBLISH_DATE),
            arguments?.getString(ARTICLE_MODIFICATION_DATE),
            arguments?.getString(RESORT_TITLE),
            pushUrl,
            arguments?.getBoolean(IS_PREMIUM) ?: false,
            arguments?.getString(ARTICLE_URL),
            arguments?.getString(SHARE_URL),
            arguments?.getBoolean(USER_IS_LOGGEDIN) ?: false,
            arguments?.getBoolean(USER_IS_SUBSCRIBED) ?: false,
            arguments?.getBoolean(USER_HAS_ABO) ?: false,
            arguments?.getBoolean(SPINNER_ACTIVE) ?: false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_article, container, false)
        webView = view.findViewById(R.id.article_web_view)
        // A view made anew brings a new web view, which must be set up and loaded again.
        isWebViewInitialized = false
        progressBar = view.findViewById(R.id.progressbar)
        progressLayout = view.findViewById(R.id.progress_layout)
        paywallContainer = view.findViewById(R.id.paywall_container)
        LayoutUtils.setProgressColor(progressBar)


        return view
    }

    /**
     * method attempts to add the article/ressort to the list of read articles
     */
    private fun maybeAddReadArticle() {
        // Both the ressort id and the card come from arguments written by newInstance;
        // newInstanceForPush sets neither, so a push instance records nothing.
        val readArticlesService = ReadArticlesService()
        val ressortId = arguments?.getString(RESSORT_ID)
        ressortId?.let {
            val articleCard = getArticleCard()
            articleCard?.let { card ->
                card.articleId?.let { articleId ->
                    //only add it if it is not already added!
                    if (!readArticlesService.isAdded(
                            articleId,
                            card.articleUrl
                        )
                    ) {
                        // The duplicate check uses the article id and URL, while the entry is
                        // stored under the ressort id.
                        readArticlesService.addArticle(ressortId, card)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Together with detach in onStop, this means the presenter holds the view only between
        // start and stop.
        presenter?.attach(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume; the isAdded check keeps repeated resumes from adding the same
        // article twice.
        maybeAddReadArticle()
        TrackingUtils.trackScreenView("ArticleScreen")
        // Pairs with webView.onPause in onPause.
        webView?.onResume()
        presenter?.trackRessort()
    }

    /**
     * Scroll position is keyed by ARTICLE_ID, or by the push URL for a push instance.
     */
    override fun onPause() {
        super.onPause()
        // Save scroll position and article ID to prefs

        webView?.let {
            // Written asynchronously with apply(); any position saved earlier by another article
            // is replaced.
            context?.getSharedPreferences(ARTICLE_PREFS, Context.MODE_PRIVATE)
                ?.edit()?.apply {
                    putInt("x", it.scrollX)
                    putInt("y", it.scrollY)
                    // The key is null when neither argument exists. The restore step ignores a
                    // null key, so such a save is never applied.
                    putString("articleId", arguments?.getString(ARTICLE_ID) ?: getNotificationDataFromArgument()?.pushUrl)
                    apply()
                }
        }

        webView?.onPause()
    }

    override fun onStop() {
        // The presenter is detached before super.onStop.
        presenter?.detach()
        super.onStop()
        // The flag is also cleared in onDestroyView and onDestroy, so the first onPageLoaded after
        // the fragment comes back applies the stored font size again.
        presenter?.isArticleFontSizeHandledOnInitialLoad = false
    }

    /**
     * Keeps the web view vertically in step with the paywall overlay. For example, an overlay at
     * scrollY 400 scrolls the page to (0, 400). The listener is registered in showPaywall and
     * removed in hidePaywall.
     */
    private val onScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener { webView?.scrollTo(0, paywallContainer?.scrollY!!) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores only when the saved key is non-null and equals the current article's. The scroll
        // is posted so it runs after the web view has been laid out; the prefs are then cleared so
        // a position is applied at most once.
        context?.getSharedPreferences(ARTICLE_PREFS, Context.MODE_PRIVATE)?.apply {
            val scrollX = getInt("x", 0)
            val scrollY = getInt("y", 0)
            val savedArticleId = getString("articleId", null)
            // This is the same key expression used in onPause, so both sides agree for card
            // instances and for push instances.
            val currentArticleId = arguments?.getString(ARTICLE_ID) ?: getNotificationDataFromArgument()?.pushUrl
            // Only restore for the same article
            if (savedArticleId != null && savedArticleId == currentArticleId) {
                webView?.post {
                    webView?.scrollTo(scrollX, scrollY)
                    // Clear saved data after restoring
                    context?.getSharedPreferences(ARTICLE_PREFS, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.isArticleFontSizeHandledOnInitialLoad = false
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.isArticleFontSizeHandledOnInitialLoad = false
    }

    override fun onClick(view: View) {
        // Wraps the clicked view's id and tag in a Clickable; the presenter decides what the click
        // does.
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    override fun loadArticle(url: String, authHeader: Map<String, String>?) {
        // Starts the load first and then lets the pager show its share icon; openPushUrl does the
        // same two steps in the opposite order.
        loadUrl(url, authHeader)
        prepareForNormalLoading()
    }

    override fun onPageLoaded(currentlyFinishingUrl: String) {
        // The spinner is hidden after every finished page, but the stored font size is applied
        // only on the first finish since the last reset of the presenter flag.
        progressBar?.visibility = View.GONE

        presenter?.let {
            if (!it.isArticleFontSizeHandledOnInitialLoad) {
                it.isArticleFontSizeHandledOnInitialLoad = true
                // Reads the stored font option and falls back to ArticleFontType.Medium when
                // nothing has been saved.
                sharedPreferencesModule?.getLongSynchronously(
                    "key_article_font_size",
                    ArticleFontType.Medium.`val`
                )?.let { fontSizeOptionId ->
                    setArticleFontSize(fontSizeOptionId.toInt())
                }
            }
        }
    }

    /**
     * Looked up through the App component on every access; it is not cached in the fragment.
     */
    private val sharedPreferencesModule: SharedPreferencesModule?
        get() {
            val dataModule = App.getComponent().dataModule
            return dataModule.sharedPreferencesModule
        }

    override fun loadUrlInModal(url: String, showPaywallForLinkedArticle: Boolean) {
        (activity as BaseActivity?)?.openLinkInModal(url, showPaywallForLinkedArticle)
    }

    override fun handleWhitePage() {
        // evaluateJavascript passes the result JSON-encoded, so a page without a body arrives as
        // the text "null". Only "{}" or "null" count as a white page.
        webView?.evaluateJavascript("(function() { return (document.body.innerHTML); })();") {
            if (it == "{}" || it == "null") {
                // A failure while logging is caught, so it never stops the reload below.
                try {
                    val params = Bundle()
                    params.putString(
                        "url",
                        arguments?.getString(ARTICLE_URL)
                    )
                    params.putString(
                        "title",
                        arguments?.getString(ARTICLE_TITLE)
                    )
                    params.putString(
                        "article_id",
                        arguments?.getString(ARTICLE_ID)
                    )
                    params.putString("userAgent", webView?.settings?.userAgentString)

                    logWebViewError(params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Each detected white page causes exactly one reload, whether or not the logging
                // succeeded.
                webView?.reload()
            }
        }
    }

    override fun openHome() {
        try {
            // Pops the back stack to the main fragment; any exception is logged and ignored.
            naActivity().popToFragment(MainFragment::class.java.name)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun openPushUrl(
        pushUrl: String,
        articleStylesConfig: ConfigurationManager.ArticleStylesConfig,
        authHeader: Map<String, String>
    ) {
        // Prepares the pager before loading, whereas loadArticle loads first.
        prepareForNormalLoading()
        loadUrl(pushUrl, authHeader)
    }

    private fun loadUrl(url: String, authorizationHeader: Map<String, String>?) {
        // Stays null unless a subscribed user and a configured value are present; null means the
        // URL is left as it is.
        var plusSubscriberArticleParam: String? = null
        try {
            // The font size cookie is set for the target URL before the load, so the first request
            // already carries it. A NullPointerException here is swallowed and the load goes on.
            sharedPreferencesModule?.getLongSynchronously(
                "key_article_font_size",
                ArticleFontType.Medium.`val`
            )?.let {
                setCookieForFontSize(url, it.toInt())
            }
        } catch (nullPointerException: NullPointerException) {
            nullPointerException.printStackTrace()
        }

        // Without a web view, nothing is loaded and the paywall is not rechecked.
        if (webView != null) {
            // check if user is registed as a subscriber and there is a value set in the firebase config
            val dataModule = App.getComponent().dataModule
            // Requires a non-empty value in the Firebase config. For example, a value of "abc" and
            // a subscribed current user give "plusSubscriber=abc", which is passed to
            // Util.maybeAddParameter.
            if (dataModule.userRepository != null &&
                App.firebaseDataHolder.config.plusSubscriberArticleParam != null &&
                App.firebaseDataHolder.config.plusSubscriberArticleParam.isNotEmpty()
            ) {
                val currentUser = dataModule.userRepository.currentUser
                if (currentUser != null && currentUser.isSubscribed) {
                    plusSubscriberArticleParam =
                        "plusSubscriber=" + App.firebaseDataHolder.config.plusSubscriberArticleParam
                }
            }

            val flavorConfig = FlavorConfigurator.configuration()

            // When the flavor asks for a Referer and no header map was passed, a fresh HashMap is
            // created to hold only the Referer.
            var requestHeaders = authorizationHeader
            if (flavorConfig.sendUrlRequestAsReferer()) {
                requestHeaders = requestHeaders ?: HashMap()
                (requestHeaders as MutableMap<String, String>).put(REFERER, flavorConfig.urlReferer())
            }

            // The final URL is built in two steps: first the optional subscriber parameter is
            // added, then Util.addAnchor attaches the consent management parameter. A null header
            // map becomes an empty one.
            webView?.loadUrl(
                Util.addAnchor(
                    plusSubscriberArticleParam?.let { Util.maybeAddParameter(url, it) } ?: url,
                    App.getComponent().dataModule.consentManagement.getCMPParameter(context)
                ),
                requestHeaders ?: mapOf()
            )
            // The paywall is evaluated again after every load, so a change in access takes effect
            // on the next load.
            handlePaywall()
        }
    }

    /**
     * A globally disabled paywall always hides it. Otherwise an article counts as premium if
     * either the argument type or the push data says so, and the pager's SHOW_PAYWALL (false for a
     * ressort with a disabled paywall or a user with access) may lift it; an exception while
     * checking access hides the paywall rather than blocking the article.
     */
    fun handlePaywall() {
        if (App.firebaseDataHolder.config.paywallDisabled) {
            hidePaywall()
            return
        }

        // newInstance writes "premium" or "not_premium" from card.isPremium. A push instance has
        // no ARTICLE_TYPE, so only pushNotificationData.isPremium can mark it as premium.
        var isPremiumArticle = arguments?.getString(ARTICLE_TYPE) == PREMIUM_ARTICLE
        val pushNotificationData = getNotificationDataFromArgument()
        if (pushNotificationData != null) {
            isPremiumArticle = isPremiumArticle or pushNotificationData.isPremium
        }

        try {
            // A missing SHOW_PAYWALL reads as true, and with no arguments at all null != false is
            // also true. A premium push article therefore shows the paywall to a user without
            // access.
            if (!userHasAccess() && isPremiumArticle && arguments?.getBoolean(SHOW_PAYWALL, true) != false) {
                showPaywall()
            } else {
                hidePaywall()
            }
        } catch (e: Exception) {
            Timber.e(e)
            hidePaywall()
        }
    }

    private fun showPaywall() {
        // A visible container means a PaywallFragment was already added, so a second one is not
        // stacked on top.
        if (paywallContainer?.visibility == View.VISIBLE) {
            return
        }

        val shareUrl = arguments?.getString(SHARE_URL)
        val articleId = arguments?.getString(ARTICLE_ID)
        val articleTopic = arguments?.getString(ARTICLE_TOPIC)
        val articleTitle = arguments?.getString(ARTICLE_TITLE)
        // Bundle.getInt returns 0 for a missing key, so push instances pass position 0.
        val articlePosition = arguments?.getInt(ARTICLE_POSITION) ?: 0

        val fragment =
            PaywallFragment.newInstance(articleId, articleTopic, articleTitle, shareUrl, articlePosition)

        // Takes effect only if PaywallFragment.newInstance gave the fragment an arguments bundle.
        fragment.arguments?.putBoolean("is_from_bookmarks", false)

        // The container becomes visible even if the inner content container is not found; in that
        // case no fragment is added.
        paywallContainer?.visibility = View.VISIBLE
        paywallContainer?.findViewById<View>(R.id.paywall_content_container)?.let {
            // commitNow adds the fragment synchronously instead of queueing the transaction.
            childFragmentManager.beginTransaction().add(it.id, fragment).commitNow()
        }

        // Adding the listener only happens past the early return, so it is registered at most once
        // per showing.
        paywallContainer?.viewTreeObserver?.addOnScrollChangedListener(onScrollChangedListener)
    }


    private fun hidePaywall() {
        // Removing a listener that was never added has no effect. Only the container is hidden;
        // the child fragment is not removed here.
        paywallContainer?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
        paywallContainer?.visibility = View.GONE
    }

    override fun close() {
        // Closing is delegated to the host activity's back handling.
        activity?.onBackPressed()
    }

    override fun draw(articleViewData: ArticleViewData) {
    }

    override fun webViewClientShowProgress() {
    }

    override fun webViewClientHideProgress(
    ) {
    }

    override fun shareUrl(url: String) {
        // Plain-text share of the URL, offered through a system chooser with the share title
        // string.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(
            Intent.createChooser(
                shareIntent,
                getString(R.string.share_article_title)
            )
        )
    }

    /**
     * Returns the result of initWebView: true only for the first setup of the current view.
     */
    override fun setWebViewConfigsAndInit(userAgent: String, cookieConfig: ConfigurationManager.CookieConfig): Boolean {

        return initWebView(
            userAgent
        )
    }

    override fun hideProgresBar() {
        progressBar?.visibility = View.GONE
    }

    override fun showProgresBar() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun changeArticleFontSize() {
        naActivity().openFragmentBottomInBottomOut(ArticleFontManageFragment())
    }

    /**
     * If the page defines a fontSizeChanged function, it is called live. Otherwise the page is
     * reloaded so it picks up the cookie, but only when a cookie could be set. For example, option
     * 2 gives the cookie "pp_fs=2" and the call "fontSizeChanged(2)".
     */
    override fun setArticleFontSize(fontSizeOptionId: Int) {
        val webUrl = webView?.url
        val isFontSizeSet = setCookieForFontSize(webUrl, fontSizeOptionId)

        webView?.evaluateJavascript("typeof fontSizeChanged == 'function'") {
            // typeof yields a JSON-encoded boolean, so the text "true" means the function exists.
            if (it.equals("true", true)) {
                val jsCall = "fontSizeChanged($fontSizeOptionId)"
                webView?.evaluateJavascript(jsCall) { result ->
                    println("onReceiveValue $result for url: $webUrl")
                }
            } else if (isFontSizeSet) {
                webView?.reload()
            }
        }
    }

    private fun setCookieForFontSize(webUrl: String?, fontSizeOptionId: Int): Boolean {
        // Returns false when the web view has no URL yet; setArticleFontSize then skips the
        // reload.
        val cookieManager = CookieManager.getInstance()
        if (cookieManager != null && webUrl != null) {
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            val cookie = "pp_fs=$fontSizeOptionId"
            cookieManager.setCookie(webUrl, cookie)
            return true
        }

        return false
    }

    private fun logWebViewError(
        params: Bundle
    ) {
        // Events are sent only for flavors that enable tracking of web view errors.
        if (FlavorConfigurator.configuration().trackWebViewErrors()) {
            val trackingRepository = App.getComponent().dataModule.trackingRepository
            trackingRepository.trackEvent("ArticleScreen", "article_webview", params)
        }
    }

    private fun initWebView(userAgent: String): Boolean {

        // A new client is created on each call and receives this fragment, the activity and the
        // presenter.
        val customWebViewClient =
            CustomWebViewClient(
                this,
                activity,
                presenter
            )

        webView?.webViewClient = customWebViewClient

        webView?.webChromeClient = object : WebChromeClient() {
            /**
             * Logs warnings and errors written to the console of the article page.
             */
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // Only warnings and errors are tracked; every message still goes on to the default
                // handling.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING ||
                    consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR
                ) {
                    val params = Bundle()

                    // If a put throws, the partly filled bundle is still logged.
                    try {
                        params.putString("error_type", "onConsoleMessage")
                        params.putString("console_message", consoleMessage.message())
                        params.putString(
                            "console_message_level",
                            consoleMessage.messageLevel().name
                        )
                        params.putString("console_message_src_id", consoleMessage.sourceId())
                        params.putString(
                            "console_message_src_ln",
                            consoleMessage.lineNumber().toString()
                        )
                        params.putString(
                            "article_id",
                            arguments?.getString(ARTICLE_ID)
                        )
                        params.putString(
                            "article_url",
                            arguments?.getString(ARTICLE_URL)
                        )
                        params.putString(
                            "article_title",
                            arguments?.getString(ARTICLE_TITLE)
                        )
                        params.putString(
                            "userAgent",
                            webView?.settings?.userAgentString
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    logWebViewError(params)
                }

                return super.onConsoleMessage(consoleMessage)
            }

            /***
             * This method will be called when the video window will be clicked to go full screen
             */
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // Only a MainActivity host can show full-screen video; for other hosts, only the
                // default handling runs.
                super.onShowCustomView(view, callback)

                if (activity != null) {
                    if (activity is MainActivity) {
                        val mainActivity = activity as MainActivity
                        customWebChromeClientCallback = callback
                        mainActivity.showFullScreenVideoView(view)
                        // The scroll position is recorded after the full-screen view has been
                        // handed to the activity.
                        webviewScrollPositionWhenVideoSetToFullscreen = webView?.scrollY ?: 0
                    }
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()

                if (activity == null) {
                    return
                }

                if (activity is MainActivity) {
                    val mainActivity = activity as MainActivity
                    // The WebView is told first, and then the activity's full-screen container is
                    // closed.
                    customWebChromeClientCallback?.onCustomViewHidden()
                    // close the full screen video view of the activity
                    mainActivity.hideFullScreenVideoView()

                    // restore the scroll position the article had before the video went full screen
                    webView?.let { view ->
                        view.postDelayed(
                            {
                                // Applied 300 ms after hiding instead of immediately.
                                view.scrollTo(0, webviewScrollPositionWhenVideoSetToFullscreen)
                            },
                            300
                        )
                    }
                }

            }
        }

        // Third-party cookies are accepted for this web view, the same as in setCookieForFontSize.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        CookieSyncManager.createInstance(webView?.context).sync()

        webView?.settings?.let {
            // append the app's user agent to the default user agent of the web view
            val finalUserAgent = "%s %s".format(it.userAgentString, userAgent)
            it.userAgentString = finalUserAgent
        }

        webView?.settings?.javaScriptEnabled = true
        // setWebContentsDebuggingEnabled is a static, process-wide switch; here it follows the
        // app's FLAG_DEBUGGABLE.
        WebView.setWebContentsDebuggingEnabled(
            ((webView?.context?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        // With these two settings, the page is laid out by its viewport meta tag and zoomed out to
        // fit the screen width.
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true

        // Whether zoom is supported depends on the flavor. Built-in controls allow pinch zoom,
        // while displayZoomControls = false hides the on-screen buttons.
        webView?.settings?.setSupportZoom(FlavorConfigurator.configuration().supportsArticleContentZoom())
        webView?.settings?.builtInZoomControls = true

        webView?.settings?.domStorageEnabled = true

        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.loadsImagesAutomatically = true

        // Compatibility mode lets an HTTPS page load some HTTP subresources, as the WebView
        // decides.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView?.getSettings()?.allowContentAccess = true
        webView?.getSettings()?.allowFileAccess = false

        webView?.settings?.displayZoomControls = false

        // All settings above are applied on every call; the return value only reports whether this
        // is the first call for the view.
        if (isWebViewInitialized) {
            return false
        } else {
            isWebViewInitialized = true
            return true
        }
    }

    private fun getUserStatusTrackingCookieValue(): Int? {
        // Stays 0 when the parent is not an ArticlePagerFragment; inside a pager, it takes
        // whatever the pager returns, which may be null.
        var userStatusTrackingCookieValue: Int? = 0
        if (parentFragment is ArticlePagerFragment) {
            userStatusTrackingCookieValue =
                (parentFragment as ArticlePagerFragment?)?.getUserStatusTrackingCookieValue()
        }

        return userStatusTrackingCookieValue
    }

    private fun getNotificationDataFromArgument(): PushNotificationData? {
        // Null for card-based instances, because newInstance never sets this key.
        return arguments?.getParcelable<PushNotificationData>(PUSH_NOTIFICATION_DATA)
    }


    fun getShareUrl(): String? {
        // Read only from the push data, so a card-based instance returns null even though it has a
        // SHARE_URL argument.
        return getNotificationDataFromArgument()?.shareUrl
    }

    fun getPushedArticleTitle(): String? {
        return getNotificationDataFromArgument()?.pushArticleTitle
    }

    private fun prepareForNormalLoading() {
        try {
            // A null parent casts to null and is skipped. A parent that is not a pager throws, and
            // the exception is printed and ignored.
            val parentFragment = parentFragment as ArticlePagerFragment?
            parentFragment?.showShareIconAndCounter()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun userHasAccess(): Boolean {
        // Access means either a subscribed current user in the repository or an active
        // subscription according to ConfigurationManager. Any exception counts as no access.
        return try {
            val dataModule = App.getComponent().dataModule
            val userRepository = dataModule.userRepository
            val currentUser = userRepository.currentUser

            (currentUser != null && currentUser.isSubscribed) ||
                    ConfigurationManager.getInstance().isUserActiveSubscription()
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    /**
     * Generic "refresh content" method of the UI interface. Hides the paywall
     * when the user has access to the article.
     */
    override fun refreshContent() {
        // This call can only hide the paywall; it is shown again only by handlePaywall on a later
        // load.
        if (userHasAccess()) {
            hidePaywall()
        }
    }

    private fun getArticleCard(): ArticleCard? {

        // Reverses the Gson serialization done in newInstance; without a card argument, it returns
        // null.
        arguments?.getString(ARTICLE_CARD)?.let {
            val gson = Gson()
            return gson.fromJson(it, ArticleCard::class.java)
        }

        return null
    }

    companion object {
        private const val SHOULD_LAUNCH_IN_PAGER = "shouldLaunchInPager"


        private const val NOT_PREMIUM_ARTICLE = "not_premium"
        const val SHOW_PAYWALL = "show_paywall"
        const val PREMIUM_ARTICLE = "premium"
        const val USER_IS_LOGGEDIN = "user_is_loggedin"
        const val USER_IS_SUBSCRIBED = "user_is_subscribed"
        const val USER_HAS_ABO = "user_has_abo"
        const val SPINNER_ACTIVE = "spinner_active"
        const val PUSH_NOTIFICATION_DATA = "pushNotificationData"
        const val ARTICLE_URL = "articleUrl"
        const val SHARE_URL = "share"
        const val ARTICLE_ID = "articleId"
        const val ARTICLE_TITLE = "articleTitle"
        const val ARTICLE_TOPIC = "articleTopic"
        const val RESORT_TITLE = "resortTitle"
        const val RESSORT_ID = "ressortId"
        const val ARTICLE_TYPE = "articleType"
        const val ARTICLE_POSITION = "articlePosition"
        const val ARTICLE_PUBLISH_DATE = "articlePublishDate"
        const val ARTICLE_MODIFICATION_DATE = "articleModificationDate"
        const val IS_PREMIUM = "isPremium"
        const val ARTICLE_CARD = "articleCard"
        const val REFERER = "Referer"
        const val PUSH_URL = "url"

        /**
         * Creates an article fragment for the given card, passing all data as arguments.
         */
        fun newInstance(
            articleCard: ArticleCard,
            resortId: String?,
            resortTitle: String?,
            articlePosition: Int,
            isUserLoggedIn: Boolean,
            isUserSubscribed: Boolean,
            userHasAppAbo: Boolean,
            isSpinnerActive: Boolean,
            showPaywall: Boolean
        ): ArticleFragment {
            // Stores the whole card as JSON under ARTICLE_CARD, plus separate copies of the fields
            // that the fragment reads directly.
            val bundle = Bundle()
            val gson = Gson()
            val artCardJson = gson.toJson(articleCard)
            bundle.putString(ARTICLE_CARD, artCardJson)
            bundle.putString(ARTICLE_ID, articleCard.articleId)
            bundle.putString(ARTICLE_TITLE, articleCard.title)
            bundle.putString(ARTICLE_TOPIC, articleCard.topic)
            bundle.putString(
                ARTICLE_TYPE, if (articleCard.isPremium)
                    PREMIUM_ARTICLE
                else
                    NOT_PREMIUM_ARTICLE
            )
            bundle.putString(ARTICLE_PUBLISH_DATE, articleCard.publishDate)
            bundle.putString(ARTICLE_MODIFICATION_DATE, articleCard.updatedAt)
            bundle.putString(ARTICLE_URL, articleCard.articleUrl)
            bundle.putString(RESSORT_ID, resortId)
            bundle.putString(RESORT_TITLE, resortTitle)

            bundle.putInt(ARTICLE_POSITION, articlePosition)
            bundle.putBoolean(USER_IS_LOGGEDIN, isUserLoggedIn)
            bundle.putBoolean(USER_IS_SUBSCRIBED, isUserSubscribed)
            bundle.putBoolean(USER_HAS_ABO, userHasAppAbo)
            bundle.putBoolean(SPINNER_ACTIVE, isSpinnerActive)
            bundle.putBoolean(SHOULD_LAUNCH_IN_PAGER, true)
            bundle.putString(SHARE_URL, articleCard.shareUrl)
            // Passing false lets handlePaywall skip the paywall even for a premium article.
            bundle.putBoolean(SHOW_PAYWALL, showPaywall)

            val fragment = ArticleFragment()
            fragment.arguments = bundle
            Timber.d("newInstance %s -", fragment)
            return fragment
        }

        fun newInstanceForPush(
            data: PushNotificationData?
        ): ArticleFragment {

            val bundle = Bundle()
            val fragment = ArticleFragment()

            // data may be null; the fragment then has no push URL and no push premium flag.
            bundle.putParcelable(PUSH_NOTIFICATION_DATA, data)

            fragment.arguments = bundle
            Timber.d("newInstance %s -", fragment)
            return fragment
        }
    }
}
