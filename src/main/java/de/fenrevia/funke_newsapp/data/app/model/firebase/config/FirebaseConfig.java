/*
 * Gson fills each public field from the key in its @SerializedName, and in every field here that
 * key equals the field name. Writing the object back with Gson uses the same keys, so changing a
 * key string changes both parsing and the written JSON, and JSON written under the old key no
 * longer fills the field. A plain new Gson() ignores @Expose, so the annotations only matter for a
 * Gson built to require them. The fields fall into strings, primitive switches and numbers, two
 * boxed Boolean switches, lists and nested setting objects.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "config" document of the remote configuration: texts, switches, editions, push channels,
 * tracking sections and menu entries. A missing key leaves its field null, false or 0.
 */
public class FirebaseConfig {

    /**
     * Every String field reads null when its key is missing or JSON null, and "" when the config
     * holds an empty text; the two are different results, so a check for one does not cover the
     * other.
     */
    @Expose
    @SerializedName("appId")
    public String appId;

    @Expose
    @SerializedName("changeArticlesFontTitle")
    public String changeArticlesFontTitle;

    @Expose
    @SerializedName("clientId")
    public String clientId;

    @Expose
    @SerializedName("clientSecret")
    public String clientSecret;

    /**
     * Parsed independently of the cookieDomains list below, so either may be set while the other
     * is null.
     */
    @Expose
    @SerializedName("cookieDomain")
    public String cookieDomain;

    @Expose
    @SerializedName("dayPassIdentifier")
    public String dayPassIdentifier;

    @Expose
    @SerializedName("forceUpdateDescriptionAndroid")
    public String forceUpdateDescriptionAndroid;

    @Expose
    @SerializedName("forceUpdateTitleAndroid")
    public String forceUpdateTitleAndroid;

    @Expose
    @SerializedName("forgotPasswordUrl")
    public String forgotPasswordUrl;

    @Expose
    @SerializedName("labelColorDefault")
    public String labelColorDefault;

    @Expose
    @SerializedName("labelColorEmphasized")
    public String labelColorEmphasized;

    @Expose
    @SerializedName("loginHint")
    public String loginHint;

    @Expose
    @SerializedName("loginSuccessfulText")
    public String loginSuccessfulText;

    @Expose
    @SerializedName("logoutSuccessfulText")
    public String logoutSuccessfulText;

    @Expose
    @SerializedName("multipleChoiceText")
    public String multipleChoiceText;

    @Expose
    @SerializedName("myRegionId")
    public String myRegionId;

    @Expose
    @SerializedName("myRegionRessortPrefix")
    public String myRegionRessortPrefix;

    @Expose
    @SerializedName("plusSubscriberArticleParam")
    public String plusSubscriberArticleParam;

    @Expose
    @SerializedName("registerUrl")
    public String registerUrl;

    @Expose
    @SerializedName("ressortsSideMenuTitle")
    public String ressortsSideMenuTitle;

    @Expose
    @SerializedName("settingsSideMenuTitle")
    public String settingsSideMenuTitle;

    @Expose
    @SerializedName("settingsBookmarksTitle")
    public String settingsBookmarksTitle;

    @Expose
    @SerializedName("settingsCookiesTitle")
    public String settingsCookiesTitle;

    @Expose
    @SerializedName("settingsEpaperTitle")
    public String settingsEpaperTitle;

    @Expose
    @SerializedName("settingsLoginTitle")
    public String settingsLoginTitle;

    @Expose
    @SerializedName("settingsPrivacyTitle")
    public String settingsPrivacyTitle;

    @Expose
    @SerializedName("settingsPurchaseTitle")
    public String settingsPurchaseTitle;

    @Expose
    @SerializedName("settingsPushTitle")
    public String settingsPushTitle;

    @Expose
    @SerializedName("settingsRestorePurchasesTitle")
    public String settingsRestorePurchasesTitle;

    @Expose
    @SerializedName("settingsSelectEditionTitle")
    public String settingsSelectEditionTitle;

    @Expose
    @SerializedName("splashSponsorImage")
    public String splashSponsorImage;

    @Expose
    @SerializedName("splashSponsorLink")
    public String splashSponsorLink;

    @Expose
    @SerializedName("startRessortId")
    public String startRessortId;

    @Expose
    @SerializedName("testPeriodLoginScreenTitle")
    public String testPeriodLoginScreenTitle;

    @Expose
    @SerializedName("textLoginError")
    public String textLoginError;

    @Expose
    @SerializedName("textLoginTitle")
    public String textLoginTitle;

    @Expose
    @SerializedName("textPlusPaywallOptions")
    public String textPlusPaywallOptions;

    @Expose
    @SerializedName("textPlusPaywallOptionATitle")
    public String textPlusPaywallOptionATitle;

    @Expose
    @SerializedName("textPlusPaywallOptionADescription")
    public String textPlusPaywallOptionADescription;

    @Expose
    @SerializedName("textPlusPaywallOptionBTitle")
    public String textPlusPaywallOptionBTitle;

    @Expose
    @SerializedName("textPlusPaywallOptionBDescription")
    public String textPlusPaywallOptionBDescription;

    @Expose
    @SerializedName("textPlusPaywallButtonOptionA")
    public String textPlusPaywallButtonOptionA;

    @Expose
    @SerializedName("textPlusPaywallButtonOptionB")
    public String textPlusPaywallButtonOptionB;

    @Expose
    @SerializedName("textPlusPaywallButtonPurchase")
    public String textPlusPaywallButtonPurchase;

    @Expose
    @SerializedName("textPurchasePaywallTitle")
    public String textPurchasePaywallTitle;

    @Expose
    @SerializedName("textPurchasePaywallFooter")
    public String textPurchasePaywallFooter;

    @Expose
    @SerializedName("textSelectEdition")
    public String textSelectEdition;

    @Expose
    @SerializedName("textSelectPushChannel")
    public String textSelectPushChannel;

    @Expose
    @SerializedName("textTrackingTitle")
    public String textTrackingTitle;

    @Expose
    @SerializedName("textTrackingDesciption")
    public String textTrackingDesciption;

    @Expose
    @SerializedName("textTrackingFooter")
    public String textTrackingFooter;

    @Expose
    @SerializedName("textTrialPaywallExpired")
    public String textTrialPaywallExpired;

    @Expose
    @SerializedName("textTrialPaywallOptions")
    public String textTrialPaywallOptions;

    @Expose
    @SerializedName("textTrialPaywallButtonSelectAccess")
    public String textTrialPaywallButtonSelectAccess;

    @Expose
    @SerializedName("trialAlertTitle")
    public String trialAlertTitle;

    @Expose
    @SerializedName("userAgent")
    public String userAgent;

    @Expose
    @SerializedName("userStatusTrackingCookie")
    public String userStatusTrackingCookie;

    /**
     * A version code as text; a value above the app's own code forces an update.
     */
    @Expose
    @SerializedName("minCompatibleVersionAndroid")
    public String minCompatibleVersionAndroid;

    /**
     * Primitive boolean switches: Gson does not assign a JSON null to a primitive, so a missing
     * key or null leaves false, and an absent switch reads the same as an explicit false.
     */
    @Expose
    @SerializedName("articleLoadingSpinnerConfig")
    public boolean articleLoadingSpinnerConfig;

    @Expose
    @SerializedName("inAppSubscriptionEnabled")
    public boolean inAppSubscriptionEnabled;

    @Expose
    @SerializedName("isLabelActive")
    public boolean isLabelActive;

    @Expose
    @SerializedName("loginEnabled")
    public boolean loginEnabled;

    @Expose
    @SerializedName("multipleRessortSelectionEnabled")
    public boolean multipleRessortSelectionEnabled;

    /**
     * A config-wide switch, separate from ApiRessort.paywallGloballyDisabled, which arrives with
     * each ressort page.
     */
    @Expose
    @SerializedName("paywallDisabled")
    public boolean paywallDisabled;

    @Expose
    @SerializedName("ressortPreloadingEnabled")
    public boolean ressortPreloadingEnabled;

    @Expose
    @SerializedName("settingsCookiesEnabled")
    public boolean settingsCookiesEnabled;

    @Expose
    @SerializedName("settingsPrivacyEnabled")
    public boolean settingsPrivacyEnabled;

    @Expose
    @SerializedName("sortArticleCardsInRessorts")
    public boolean sortArticleCardsInRessorts;

    @Expose
    @SerializedName("testPeriodLoginScreenEnabled")
    public boolean testPeriodLoginScreenEnabled;

    @Expose
    @SerializedName("userDataCookiesEnabled")
    public boolean userDataCookiesEnabled;

    /**
     * Boxed Boolean, unlike the switches above: a missing key reads null, giving three states
     * (true, false, null), and unboxing the null in Java or using !! in Kotlin throws.
     */
    @Expose
    @SerializedName("showRessortMarksOnStartRessort")
    public Boolean showRessortMarksOnStartRessort;

    /**
     * Same three states as showRessortMarksOnStartRessort; a null has to be turned into a default
     * before it is used as a plain boolean.
     */
    @Expose
    @SerializedName("searchbarVisible")
    public Boolean searchbarVisible;

    /**
     * Seconds the splash screen stays.
     */
    @Expose
    @SerializedName("splashDuration")
    public int splashDuration;

    /**
     * Missing keys read 0, as in every int and long field here. A value that does not fit, such as
     * 2.5 or a number beyond the int range, makes Gson throw while parsing, and that fails the
     * whole config, not just this field; 3 simply reads 3.
     */
    @Expose
    @SerializedName("teaserTitleMaxLines")
    public int teaserTitleMaxLines;

    @Expose
    @SerializedName("teaserTextMaxLines")
    public int teaserTextMaxLines;

    /**
     * Seconds a preloaded ressort stays valid in the ressort cache.
     */
    @Expose
    @SerializedName("ressortCachingTime")
    public long ressortCachingTime;

    /**
     * A missing key reads 0L.
     */
    @Expose
    @SerializedName("testInterval")
    public long testInterval;

    /**
     * Seconds in the background after which the ressorts are loaded fresh.
     */
    @Expose
    @SerializedName("updateInterval")
    public long updateInterval;

    /**
     * Lists read null, not empty, when their key is missing. For each array that is present Gson
     * builds an ArrayList, and a JSON null entry becomes a null element.
     */
    @Expose
    @SerializedName("cookieDomains")
    public List<String> cookieDomains;

    /**
     * Ressort component types that are dropped; must not be null.
     */
    @Expose
    @SerializedName("excludedComponents")
    public List<String> excludedComponents;

    @Expose
    @SerializedName("startRessortMarksList")
    public List<String> startRessortMarksList;

    @Expose
    @SerializedName("subscriptionIdsAndroid")
    public List<String> subscriptionIdsAndroid;

    /**
     * Days left in the trial at which the trial alert is shown.
     */
    @Expose
    @SerializedName("trialAlertTriggerIntervals")
    public List<Integer> trialAlertTriggerIntervals;

    /**
     * Lists of nested objects follow the same rules; each element is filled by its own type's
     * fields, and an element key that type does not declare is ignored.
     */
    @Expose
    @SerializedName("localEditions")
    public List<FirebaseConfigLocalEdition> localEditions;

    @Expose
    @SerializedName("customCookies")
    public List<FirebaseConfigCustomCookie> customCookies;

    @Expose
    @SerializedName("pushChannels")
    public List<FirebaseConfigPushChannel> pushChannels;

    @Expose
    @SerializedName("trackingSections")
    public List<TrackingSection> trackingSections;

    @Expose
    @SerializedName("extraMenuItems")
    public List<FirebaseExtraMenuItem> extraMenuItems;

    @Expose
    @SerializedName("tabBarConfiguration")
    public List<FirebaseTabBarConfigurationOption> tabBarConfiguration;

    @Expose
    @SerializedName("webviewLinkRules")
    public List<FirebaseWebViewLinkRule> webviewLinkRules;

    @Expose
    @SerializedName("textInAppPurchaseInfoAndroid")
    public List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfoAndroid;

    /**
     * FirebaseConfigAdScheme declares no fields, so Gson creates one empty object per array
     * element; a three-element array gives a list of three empty objects, and only the count and
     * the order carry over.
     */
    @Expose
    @SerializedName("adScheme")
    public List<FirebaseConfigAdScheme> adScheme;

    /**
     * Shares its element type with adScheme, so it too keeps only the number of entries.
     */
    @Expose
    @SerializedName("startpageAdScheme")
    public List<FirebaseConfigAdScheme> startpageAdScheme;

    @Expose
    @SerializedName("ressortBlockAdScheme")
    public List<FirebaseConfigRessortBlockAdScheme> ressortBlockAdScheme;

    /**
     * Nested setting objects read null when their key is missing, so each access needs a null
     * check. A present object with missing inner keys gets that type's defaults;
     * FirebaseConfigAppRate, for example, then has enabled false and zero counts.
     */
    @Expose
    @SerializedName("articleDetailsProperties")
    public ArticleDetailsProperties articleDetailsProperties;

    @Expose
    @SerializedName("articleFontManage")
    public FirebaseConfigArticleFont articleFontManage;

    @Expose
    @SerializedName("bookmarkSettings")
    public FirebaseConfigBookmarkSettings bookmarkSettings;

    @Expose
    @SerializedName("firebaseCleverPushSettings")
    public FirebaseConfigCleverPush firebaseCleverPushSettings;

    @Expose
    @SerializedName("firebaseConfigAppRate")
    public FirebaseConfigAppRate firebaseConfigAppRate;

    @Expose
    @SerializedName("firebaseConfigSharingText")
    public FirebaseConfigSharingText firebaseConfigSharingText;

    @Expose
    @SerializedName("firebaseConfigWebViewHtAccess")
    public FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess;

    @Expose
    @SerializedName("myCardSettings")
    public FirebaseConfigMyCardSettings myCardSettings;

    @Expose
    @SerializedName("payWallForLinkedArticles")
    public FirebaseConfigPayWallForLinkedArticles payWallForLinkedArticles;

    @Expose
    @SerializedName("ressortBlocksSettings")
    public FirebaseConfigRessortSettings ressortBlocksSettings;

    @Expose
    @SerializedName("userAccountDefinition")
    public FirebaseConfigUserAccountDefinition userAccountDefinition;

    /**
     * A separate key and type from userAccountDefinition; the two are filled independently, so
     * either may be null while the other is set.
     */
    @Expose
    @SerializedName("userAccountDefinitionNotLoggedIn")
    public FirebaseConfigUserAccountDefinitionNotLoggedIn userAccountDefinitionNotLoggedIn;

    @Expose
    @SerializedName("pushInbox")
    public FirebaseConfigPushInbox pushInbox;

    @Expose
    @SerializedName("footballTeaser")
    public FirebaseConfigFootballTeaser footballTeaser;

    @Expose
    @SerializedName("configReloadSettings")
    public ConfigReloadSettings configReloadSettings;

    @Expose
    @SerializedName("bannerSettings")
    public FirebaseConfigBannerSettings bannerSettings;
}
