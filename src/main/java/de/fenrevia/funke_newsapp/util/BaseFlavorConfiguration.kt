package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.R

/**
 * Base for per-flavor settings; each method returns the default used when a flavor does not
 * override it, so changing a default here changes every flavor that leaves it alone.
 */
abstract class BaseFlavorConfiguration {
    /**
     * The consent policy to use for CleverPush.
     * Default: 1
     */
    open fun cleverPushConsentPolicy(): Int {
        return 1
    }

    /**
     * Default shows the CleverPush badge on the launcher icon; a flavor returns false to hide it.
     */
    open fun showCleverPushBadgeOnAppIcon(): Boolean {
        return true
    }

    /**
     * True by default; pairs with statusBarColor, so a flavor that darkens the color should
     * normally return false here.
     */
    open fun useLightStatusBar(): Boolean {
        return true
    }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    open fun statusBarColor(): Int {
        return R.color.colorPrimary
    }

    /**
     * Shall the Epaper app link be shown in the menu above the privacy option?
     */
    open fun showEpaperAppLinkIntheMenuAbovePrivacyOption(): Boolean {
        return false
    }

    /**
     * Shall privacy-link open in browser externally or in the app (web-view) internally?
     */
    open fun openPrivacyLinkInternally(): Boolean {
        return false
    }

    /**
     * Return a list of all URL-path parts that should be removed before using them when sharing articles
     * or resorts.
     */
    open fun shareUrlPathsToRemove(): Array<String> {
        return arrayOf()
    }

    /**
     * Shall article-view pager fragment load this many article-views?
     *
     */
    open fun articlePagerOffscreenPageLimit(): Int {
        return 2
    }

    /**
     * Shall our web-views show a white page when errors happen?
     *
     */
    open fun applyWebViewCustomWhitePageHandling(): Boolean {
        return false
    }

    /**
     * The referer to use for URL requests
     */
    open fun urlReferer(): String {
        return ""
    }

    /**
     * Shall URL requests be sent with [urlReferer] as referer?
     */
    open fun sendUrlRequestAsReferer(): Boolean {
        return false
    }

    /**
     * Shall the article content support zooming?
     *
     */
    open fun supportsArticleContentZoom(): Boolean {
        return true
    }

    /**
     * Shall the font-manage-dialog use a custom close button?
     *
     */
    open fun articleFontManageUseCustomCloseButton(): Boolean {
        return false
    }

    /**
     * Like the custom close button flag, false keeps the default save button style.
     */
    open fun articleFontManageUseCustomSaveButton(): Boolean {
        return false
    }

    /**
     * False keeps the default shape for the selected font option.
     */
    open fun articleFontManageUseRoundedCornersForOptionSelection(): Boolean {
        return false
    }

    /**
     * Which background or background-color to use for the ressort-page?
     *
     */
    open fun resortPagerViewBackgroundResource(): Int {
        return R.color.white
    }

    /**
     * Shall the notification fragment use a customized background?
     *
     */
    open fun notificationFragmentCustomizeBackground(): Boolean {
        return false
    }

    /**
     * The parameters to initialize the consent manager with, or null
     *
     */
    open fun consentManagerInitParams(): ParameterHolders.ConsentManagerInitParams? {
        return null
    }

    /**
     * True by default, so the consent manager is used unless a flavor opts out.
     */
    open fun useConsentManager(): Boolean {
        return true
    }

    /**
     * Null by default, meaning no Firebase Analytics settings are passed on from the consent
     * manager.
     */
    open fun consentManagerFirebaseAnalyticsParams(): Pair<String, Boolean>? {
        return null
    }

    /**
     * The parameters to initialize the Piano purchase sync with, or null
     *
     */
    open fun pianoInitParams(): ParameterHolders.PianoPurchaseSyncParams? {
        return null
    }

    /**
     * The backend version to use
     */
    open fun backendVersion(): String {
        return ""
    }

    /**
     * The parameters to initialize Snowplow with, or null
     */
    open fun snowplowInitParams(): ParameterHolders.SnowplowInitParams? {
        return null
    }

    /**
     * First ID to limit the 'Ressort-Meldung' to.
     */
    @Suppress("unused")
    open fun showResortMarkFirstResortId(): String {
        return ""
    }

    /**
     * Second ID to limit the 'Ressort-Meldung' to.
     */
    @Suppress("unused")
    open fun showResortMarkSecondResortId(): String {
        return ""
    }

    /**
     * On [showResortMarkFirstResortId()] and/or [showResortMarkSecondResortId], should the mark be shown?
     */
    @Suppress("unused")
    open fun showResortMarkOnTwoResorts(): Boolean {
        return true
    }

    /**
     * False by default, so the CleverPush breaking-news channel is kept.
     */
    @Suppress("unused")
    open fun removeBreakingNewsCpChannel(): Boolean {
        return false
    }

    /**
     * Shall configuration-Ressort show a custom back-button?
     *
     */
    open fun configurationResortUseCustomBackButton(): Boolean {
        return false
    }

    /**
     * Shall configuration-Ressort show confirm- and cancel-buttons in a custom style?
     *
     */
    open fun configurationResortUseCustomStyleForConfirmAndCancel(): Boolean {
        return false
    }

    /**
     * Shall the tracking repository use event-reporting?
     *
     */
    open fun trackingRepositoryUseEventReporting(): Boolean {
        return false
    }

    /**
     * Shall German letters that are unsupported in topic strings be escaped?
     *
     */
    open fun escapeGermanUnsupportedLettersInTopicString(): Boolean {
        return false
    }

    /**
     * Shall a ci query parameter be added to article URLs?
     *
     */
    open fun addCiQueryParamToArticleUrl(): Boolean {
        return false
    }

    /**
     * Is the first item of a resort-block a welcome article?
     *
     */
    open fun resortBlockFirstItemIsWelcomeArticle(): Boolean {
        return false
    }

    /**
     * Shall we center the Resort-block text (headline and label) horizontally?
     *
     */
    open fun resortBlockCenterTextHorizontally(): Boolean {
        return false
    }

    /**
     * Shall we enable the feature in which in a pager internal sorting will be applied on every block between two
     * resort-blocks?
     *
     */
    open fun allowSortingWithinResortBlocks(): Boolean {
        return false
    }

    /**
     * Shall web-view errors be tracked?
     *
     */
    open fun trackWebViewErrors(): Boolean {
        return false
    }

    /**
     * Shall the push-receiver/-handler display the text of an push-message as title of a notification?
     *
     */
    open fun pushInboxUseTextAsTitle(): Boolean {
        return false
    }

    /**
     * Shall versioning be excluded?
     *
     */
    open fun shouldExcludeVersioning(): Boolean {
        return false
    }

    /**
     * Shall deep-links for MyCard be handled?
     *
     */
    open fun shouldHandleDeepLinkForMyCard(): Boolean {
        return false
    }

    /**
     * Shall we show the data screen during an onboarding?
     *
     */
    open fun shouldShowDataScreenDuringOnboarding(): Boolean {
        return false
    }

    /**
     * Shall the no-connection screen use a custom style?
     *
     */
    @Suppress("unused")
    open fun noConnectionScreenUseCustomStyle(): Boolean {
        return false
    }

    /**
     * Shall the back-button of the test-phase screen be tinted white?
     *
     */
    @Suppress("unused")
    open fun testPhaseBackButtonTintWhite(): Boolean {
        return false
    }

    /**
     * Shall the back-button of the ressort page be tinted white?
     *
     */
    @Suppress("unused")
    open fun ressortPageBackButtonTintWhite(): Boolean {
        return false
    }

    /**
     * Shall the account menu use a large font?
     *
     */
    @Suppress("unused")
    open fun menuAccountUseLargeFont(): Boolean {
        return false
    }

    /**
     * Shall the login screen use all caps?
     *
     */
    @Suppress("unused")
    open fun loginScreenUseAllCaps(): Boolean {
        return false
    }

    /**
     * Shall the purchase screen use all caps?
     *
     */
    @Suppress("unused")
    open fun purchaseScreenUseAllCaps(): Boolean {
        return false
    }

    /**
     * Shall the bookmarks screen use a white back-button?
     *
     */
    @Suppress("unused")
    open fun bookmarksScreenUseWhiteBackButton(): Boolean {
        return false
    }

    /**
     * Shall the search-result screen customize its title?
     *
     */
    @Suppress("unused")
    open fun searchResultScreenCustomizeTitle(): Boolean {
        return false
    }

    /**
     * Shall we add a bookmark custom color?
     *
     */
    @Suppress("unused")
    open fun userArticleViewBookmarkCustomColor(): Boolean {
        return false
    }

    /**
     * A custom size for the splash-screen logo, or null
     *
     */
    @Suppress("unused")
    open fun splashScreenCustomLogoSize(): Pair<Int, Int>? {
        return null
    }

    /**
     * Shall we use a custom image for edittext fields in the login screen?
     *
     */
    @Suppress("unused")
    open fun loginScreenCustomInputStyleDrawables(): Pair<Int, Int>? {
        return null
    }

    /**
     * Placeholder value; a flavor that handles deep links must override it.
     */
    @Suppress("unused")
    open fun deeplinkSchema(): String {
        return "not_implemented"
    }

    /**
     * Shall we show all resort-titles as upper case?
     *
     */
    @Suppress("unused")
    open fun configurationResortUserAllCapsTitle(): Boolean {
        return false
    }

    /**
     * Shall the nav-bar title of the resort screen use big text?
     *
     */
    @Suppress("unused")
    open fun resortScreenNavBarTitleUseBigText(): Boolean {
        return false
    }

    /**
     * Shall the save-button of the tracking screen have round corners?
     *
     */
    open fun trackingScreenSaveButtonRoundCorners(): Boolean {
        return false
    }

    /**
     * Shall the tracking screen use the default title style?
     *
     */
    open fun trackingScreenUseDefaultTitleStyle(): Boolean {
        return false
    }

}
