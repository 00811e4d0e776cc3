/*
 * Holds app-wide session state in a lazily created singleton and turns the FirebaseDataHolder
 * stored in App into small, screen-specific configuration objects. attach starts load, which
 * fetches a holder from the FirebaseRepository on the IO scheduler and passes it, on the main
 * scheduler, to handleConfiguration; that stores it with App.setFirebaseDataHolder before running
 * the success callback. The static create and get methods read App.getFirebaseDataHolder() on
 * every call, so they reflect the latest stored holder. All but getArticleStylesConfig dereference
 * the holder and its config or style parts without checks, so a holder must be stored before they
 * run.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import com.android.billingclient.api.Purchase;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.BuildConfig;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigAppRate;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCustomCookie;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigSharingText;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedIn;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigWebViewHtAccess;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseTabBarConfigurationOption;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseWebViewLinkRule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleArticleView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSuperItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTabbar;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTeaser;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccount;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccountNotLoggedIn;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConfigurationManager {
    /**
     * Created on the first getInstance call and kept for the rest of the process; nothing in this
     * class clears it.
     */
    private static ConfigurationManager instance;
    /**
     * Null until setCurrentLocalEdition is called; nothing here derives it from the stored edition
     * ID that createDrawerConfig reads from shared preferences.
     */
    private FirebaseConfigLocalEdition currentLocalEdition = null;
    /**
     * Starts false and changes only through setUserActiveSubscription; loading configuration does
     * not touch it.
     */
    private boolean userActiveSubscription = false;
    /**
     * Starts true, and handleConfiguration sets it to true again after every stored holder, so
     * only a caller's setFirstStart(false) turns it off until the next load.
     */
    private boolean isFirstStart = true;
    /**
     * Like gdprConsentSeen below, it starts false and changes only through its setter; loading
     * configuration never resets either flag.
     */
    private boolean isAppReset = false;
    private boolean gdprConsentSeen = false;
    /**
     * The purchase list and its titles map are replaced together by setUserInAppPurchasesList and
     * stay null until then, so readers of either getter must handle null.
     */
    private List<Purchase> userInApppurchasesList = null;
    private Map<String,String> userInAppPurchasesTitles = null;

    /**
     * Private, so getInstance is the only way to get an instance; every field starts at its
     * declared default.
     */
    private ConfigurationManager() {
    }

    public boolean isGdprConsentSeen() {
        return gdprConsentSeen;
    }

    public void setGdprConsentSeen(boolean gdprConsentSeen) {
        this.gdprConsentSeen = gdprConsentSeen;
    }

    public boolean isAppReset() {
        return isAppReset;
    }

    public void setAppReset(boolean appReset) {
        isAppReset = appReset;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean firstStart) {
        isFirstStart = firstStart;
    }

    /**
     * Lazy creation, with optional seeding from a holder App already has; with no holder stored
     * yet the new instance is returned unseeded and waits for attach to load one.
     */
    public static ConfigurationManager getInstance() {
        if (instance == null) {
            // Assigned before seeding because handleConfiguration itself calls getInstance; with
            // the field already set, that nested call returns this same object instead of creating
            // a second one.
            instance = new ConfigurationManager();
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            // Re-stores the holder App already has and marks a first start; the null callback
            // means no success action runs here.
            if (firebaseDataHolder != null) instance.handleConfiguration(firebaseDataHolder, null);
        }
        return instance;
    }

    /**
     * Instance method, unlike the static factories, but it reads the same stored holder and needs
     * it and its config to be set.
     */
    public SharingTextConfiguration createTextConfiguration() {
        return new SharingTextConfiguration(App.getFirebaseDataHolder().config.firebaseConfigSharingText);
    }

    public FirebaseConfigLocalEdition getCurrentLocalEdition() {
        return currentLocalEdition;
    }

    public void setCurrentLocalEdition(FirebaseConfigLocalEdition currentLocalEdition) {
        this.currentLocalEdition = currentLocalEdition;
    }

    public boolean isUserActiveSubscription() {
        return userActiveSubscription;
    }

    public void setUserActiveSubscription(boolean userActiveSubscription) {
        this.userActiveSubscription = userActiveSubscription;
    }

    /**
     * Both references are stored as given, with no copy made here, so later changes to the
     * caller's list or map show through the getters; either may be null.
     */
    public void setUserInAppPurchasesList(List<Purchase> userInApppurchasesList, Map<String,String> inAppPurchasesTitles) {
        this.userInApppurchasesList = userInApppurchasesList;
        this.userInAppPurchasesTitles = inAppPurchasesTitles;
    }

    /**
     * Returns null until setUserInAppPurchasesList has been called with a non-null list.
     */
    public List<Purchase> getUserInAppPurchaseList() {
        return userInApppurchasesList;
    }

    public Map<String,String> getUserInAppPurchaseTitles() {
        return userInAppPurchasesTitles;
    }

    /**
     * Public entry point for loading configuration; it only starts load, so each call begins a
     * new, independent fetch.
     */
    public void attach(Runnable onSuccess, Runnable onError) {
        load(onSuccess, onError);
    }

    /**
     * onSuccess runs only after the fetched holder has been stored; onError runs only when the
     * fetch itself reports a throwable. Either callback may be null.
     */
    private void load(Runnable onSuccess, Runnable onError) {
        FirebaseRepository firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
        ThreadingModule threadingModule = App.getComponent().getThreadingModule();

        // A fresh container per call holds just this one subscription, so separate load calls
        // never dispose each other's work.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // The fetch is subscribed on the IO scheduler and observed on the main scheduler, so the
        // result handling below runs on the main scheduler rather than on the IO thread.
        compositeDisposable.add(
                firebaseRepository.getFirebaseDataHolder()
                        .subscribeOn(threadingModule.getIoScheduler())
                        .observeOn(threadingModule.getMainScheduler())
                        .subscribe((firebaseDataHolder, throwable) -> {
                            // The two-argument callback receives a holder or a throwable; on a
                            // throwable the trace is printed, onError runs, and the previously
                            // stored holder stays in place.
                            if (throwable != null) {
                                throwable.printStackTrace();
                                if (onError != null) onError.run();
                            } else {
                                // Anything thrown while storing the holder or inside onSuccess is
                                // caught and printed here, so such a failure never reaches onError
                                // and the disposal below still happens.
                                try {
                                    handleConfiguration(firebaseDataHolder, onSuccess);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Sits after both branches and outside the try/catch, so the
                            // subscription is released once its single result has arrived, whether
                            // handling succeeded or failed.
                            compositeDisposable.dispose();
                        })
        );
    }

    /**
     * The only factory that tolerates a missing holder: it returns null when the holder or its
     * style is null, and also when anything throws, for example a null articleView making the
     * ArticleStylesConfig constructor fail. Callers must check the result for null.
     */
    public static ArticleStylesConfig getArticleStylesConfig() {
        try {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if(firebaseDataHolder != null && firebaseDataHolder.style != null) {
                return new ArticleStylesConfig(firebaseDataHolder.style.articleView);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Pairs the three tracking texts from config with the modal view style; the holder, config and
     * style must all be non-null.
     */
    public static TrackingConfig createTrackingConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TrackingConfig(firebaseDataHolder.config.textTrackingTitle,
                firebaseDataHolder.config.textTrackingDesciption,
                firebaseDataHolder.config.textTrackingFooter,
                firebaseDataHolder.style.modalView);
    }

    /**
     * Copies the two teaser line limits and the two label colours from config and takes the teaser
     * style from style.ressortView, which must also be non-null.
     */
    public static RessortCellConfig getRessortCellConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        int teaserTitleMaxLines = firebaseDataHolder.config.teaserTitleMaxLines;
        int teaserTextMaxLines = firebaseDataHolder.config.teaserTextMaxLines;
        String labelColorDefault = firebaseDataHolder.config.labelColorDefault;
        String labelColorEmphasized = firebaseDataHolder.config.labelColorEmphasized;
        FirebaseStyleTeaser firebaseStyleTeaser = firebaseDataHolder.style.ressortView.teaser;

        return new RessortCellConfig(teaserTitleMaxLines, teaserTextMaxLines,
                labelColorDefault, labelColorEmphasized, firebaseStyleTeaser);
    }

    /**
     * config.cookieDomains is passed as the additional-domains list, and the CookieConfig
     * constructor may append cookieDomain to that same list object held by the config.
     */
    public static CookieConfig createCookieConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new CookieConfig(
                firebaseDataHolder.config.cookieDomain,
                firebaseDataHolder.config.userStatusTrackingCookie,
                firebaseDataHolder.config.cookieDomains,
                firebaseDataHolder.config.userDataCookiesEnabled,
                firebaseDataHolder.config.customCookies
        );
    }

    /**
     * Gathers login texts, URLs, client credentials, the test interval and two styles; style.toast
     * is passed in as the login status container style.
     */
    public static LoginConfig createLoginConfigModel() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new LoginConfig(
                firebaseDataHolder.config.loginEnabled,
                firebaseDataHolder.config.textLoginTitle,
                firebaseDataHolder.config.registerUrl,
                firebaseDataHolder.config.forgotPasswordUrl,
                firebaseDataHolder.config.clientSecret,
                firebaseDataHolder.config.clientId,
                firebaseDataHolder.config.loginHint,
                firebaseDataHolder.config.textLoginError,
                firebaseDataHolder.config.testInterval,
                firebaseDataHolder.config.loginSuccessfulText,
                firebaseDataHolder.config.logoutSuccessfulText,
                firebaseDataHolder.style.loginView,
                firebaseDataHolder.style.toast
        );
    }

    /**
     * Same login fields as createLoginConfigModel, but testPeriodLoginScreenTitle takes the title
     * slot and the success texts and toast style are left out.
     */
    public static TestPeriodLoginConfig createTestPeriodLoginConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TestPeriodLoginConfig(
                firebaseDataHolder.config.loginEnabled,
                firebaseDataHolder.config.testPeriodLoginScreenTitle,
                firebaseDataHolder.config.registerUrl,
                firebaseDataHolder.config.forgotPasswordUrl,
                firebaseDataHolder.config.clientSecret,
                firebaseDataHolder.config.clientId,
                firebaseDataHolder.config.loginHint,
                firebaseDataHolder.config.textLoginError,
                firebaseDataHolder.config.testInterval,
                firebaseDataHolder.style.loginView
        );
    }

    /**
     * Uses the Android-specific force-update title and description; whether an update is required
     * at all is decided separately by checkIfShouldForceUpdate.
     */
    public static UpdateAppConfig createUpdateAppConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new UpdateAppConfig(
                firebaseDataHolder.config.forceUpdateTitleAndroid,
                firebaseDataHolder.config.forceUpdateDescriptionAndroid,
                firebaseDataHolder.style.modalView
        );
    }

    /**
     * Combines the tab list from config with the tab bar style; the list is passed on as is, null
     * included.
     */
    public static FirebaseTabbarConfiguration createTabBarConfiguration() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new FirebaseTabbarConfiguration(
                firebaseDataHolder.config.tabBarConfiguration,
                firebaseDataHolder.style.tabbar
        );
    }

    /**
     * Bundles shared button styles with the not-logged-in account style and its definition.
     */
    public static MyAccountNotLoggedInConfig createMyAccountNotLoggedInConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new MyAccountNotLoggedInConfig(
                firebaseDataHolder.style.buttons,
                firebaseDataHolder.style.userAccountNotLoggedIn,
                firebaseDataHolder.config.userAccountDefinitionNotLoggedIn);
    }

    /**
     * Logged-in counterpart of createMyAccountNotLoggedInConfig; takes only the account style and
     * definition, without button styles.
     */
    public static MyAccountLoggedInConfig createMyAccountLoggedInConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new MyAccountLoggedInConfig(
                firebaseDataHolder.style.userAccount,
                firebaseDataHolder.config.userAccountDefinition);
    }

    /**
     * Reads style.paywall straight from the stored holder, which must be set along with its style.
     */
    public static PaywallStylesConfig createPaywallStylesConfig() {
        return new PaywallStylesConfig(
                App.getFirebaseDataHolder().style.paywall);
    }

    /**
     * Builds the trial paywall texts; the purchase title, footer and testInterval are the same
     * config values that createPurchaseConfig and the login factories read.
     */
    public static TrialPeriod createTrialPeriod() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TrialPeriod(firebaseDataHolder.config.textTrialPaywallExpired,
                firebaseDataHolder.config.textTrialPaywallOptions,
                firebaseDataHolder.config.textTrialPaywallButtonSelectAccess,
                firebaseDataHolder.config.textPurchasePaywallTitle,
                firebaseDataHolder.config.textPurchasePaywallFooter,
                firebaseDataHolder.config.testInterval
        );
    }

    /**
     * Uses the four-argument TrialAlertConfig constructor, so the modal and button styles are
     * filled in here rather than left null.
     */
    public static TrialAlertConfig createTrialAlertConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new TrialAlertConfig(
                firebaseDataHolder.config.trialAlertTitle,
                firebaseDataHolder.config.trialAlertTriggerIntervals,
                firebaseDataHolder.style.modalView,
                firebaseDataHolder.style.buttons
        );
    }

    /**
     * Android subscription IDs, purchase info texts and the day-pass identifier come from config;
     * the modal style is the same one the tracking and update dialogs use.
     */
    public static PurchaseConfig createPurchaseConfig() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        return new PurchaseConfig(
                firebaseDataHolder.config.textPurchasePaywallTitle,
                firebaseDataHolder.config.textPurchasePaywallFooter,
                firebaseDataHolder.config.subscriptionIdsAndroid,
                firebaseDataHolder.config.textInAppPurchaseInfoAndroid,
                firebaseDataHolder.style.modalView,
                firebaseDataHolder.config.dayPassIdentifier
        );
    }

    /**
     * Derives the menu's feature flags and titles from config plus the current edition ID stored
     * in shared preferences.
     */
    public static DrawerConfig createDrawerConfig() {
        // Read synchronously with an empty default, so with no stored edition
        // isEpaperOptionEnabled receives an empty ID and returns false.
        String currentLocalEditionID = App.getComponent()
                .getDataModule()
                .getSharedPreferencesModule()
                .getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "");

        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();

        boolean loginIsEnabled = firebaseDataHolder.config.loginEnabled;
        // Push needs at least one channel, but local editions need at least two: a list of size 1
        // gives false for editions, while size 2 gives true.
        boolean pushNotificationEnabled = firebaseDataHolder.config.pushChannels != null && firebaseDataHolder.config.pushChannels.size() > 0;
        boolean localEditionEnabled = firebaseDataHolder.config.localEditions != null && firebaseDataHolder.config.localEditions.size() > 1;
        boolean inAppSubscriptionEnabled = firebaseDataHolder.config.inAppSubscriptionEnabled;
        boolean epaperOptionEnabled = isEpaperOptionEnabled(firebaseDataHolder, currentLocalEditionID);
        boolean settingsCookiesEnabled = firebaseDataHolder.config.settingsCookiesEnabled;
        // articleFontManage is dereferenced without a null check, so it must be present in the
        // config.
        boolean settingsChangeFontSize = firebaseDataHolder.config.articleFontManage.featureEnabled;
        // Falls back to an empty title when config has no pushInbox section.
        String inAppInboxTitle = firebaseDataHolder.config.pushInbox != null ? firebaseDataHolder.config.pushInbox.title : "";
        // inAppSubscriptionEnabled fills three parameters, so in a DrawerConfig built here the
        // in-app purchase, restore-purchase and subscription flags always agree.
        return new DrawerConfig(
                loginIsEnabled,
                pushNotificationEnabled,
                localEditionEnabled,
                inAppSubscriptionEnabled,
                inAppSubscriptionEnabled,
                inAppSubscriptionEnabled,
                epaperOptionEnabled,
                settingsCookiesEnabled,
                settingsChangeFontSize,
                firebaseDataHolder.config.settingsLoginTitle,
                firebaseDataHolder.config.settingsPushTitle,
                inAppInboxTitle,
                firebaseDataHolder.config.settingsSelectEditionTitle,
                firebaseDataHolder.config.settingsPurchaseTitle,
                firebaseDataHolder.config.settingsRestorePurchasesTitle,
                firebaseDataHolder.config.settingsEpaperTitle,
                firebaseDataHolder.config.settingsCookiesTitle,
                firebaseDataHolder.config.settingsPrivacyTitle,
                firebaseDataHolder.config.changeArticlesFontTitle,
                firebaseDataHolder.config.settingsBookmarksTitle,
                firebaseDataHolder.config.settingsPrivacyEnabled
        );
    }

    /**
     * Passes the link rule list through unchanged, null included.
     */
    public static WebViewLinkRuleConfig createWebviewLinkConfig() {
        return new WebViewLinkRuleConfig(App.getFirebaseDataHolder().config.webviewLinkRules);
    }

    /**
     * Wraps the htaccess section of config as is; the holder and config must be set.
     */
    public static WebViewHtAccessConfig createWebViewHtAccessConfig() {
        return new WebViewHtAccessConfig(App.getFirebaseDataHolder().config.firebaseConfigWebViewHtAccess);
    }

    /**
     * Wraps the CleverPush settings section of config as is; the holder and config must be set.
     */
    public static CleverPushConfig createCleverpushConfig() {
        return new CleverPushConfig(App.getFirebaseDataHolder().config.firebaseCleverPushSettings);
    }

    /**
     * Stores the holder in App, where every static factory reads it, and marks a first start
     * before running onSuccess, so the callback already sees the new holder. getInstance also uses
     * it, with a null callback, to seed a new instance.
     */
    private void handleConfiguration(FirebaseDataHolder firebaseDataHolder, Runnable onSuccess) {
        App.setFirebaseDataHolder(firebaseDataHolder);
        // Goes through getInstance rather than this; both are the same object, because instance is
        // assigned before the first seeding call can reach here.
        ConfigurationManager.getInstance().setFirstStart(true);
        if (onSuccess != null) onSuccess.run();
    }

    /**
     * Wraps the app-rating section of config as is; the holder and config must be set.
     */
    public static AppRatingConfig createAppRatingConfig() {
        return new AppRatingConfig(App.getFirebaseDataHolder().config.firebaseConfigAppRate);
    }

    /**
     * Parses minCompatibleVersionAndroid as a whole number; any parse failure, such as a null,
     * empty or non-numeric value like "6.1", is swallowed and gives false.
     */
    public boolean checkIfShouldForceUpdate() {
        boolean shouldForceUpdate = false;
        String minCompatibleVersionNumberAndroid = App.getFirebaseDataHolder().config.minCompatibleVersionAndroid;
        try {
            int minCompatibleVersionAndroid = Integer.parseInt(minCompatibleVersionNumberAndroid);
            int currentVersion = BuildConfig.VERSION_CODE;
            // Only a minimum strictly greater than this build's version code forces an update; for
            // example, with 608, "609" returns true while "608" and "600" return false.
            if (minCompatibleVersionAndroid > currentVersion) {
                shouldForceUpdate = true;
            }
        } catch (Exception e) { }
        return shouldForceUpdate;
    }

    /**
     * Finds the stored edition by ID and reports whether it has an Android e-paper store link; for
     * example, with editions "a" (link set) and "b" (no link), ID "a" gives true, "b" gives false,
     * and an unknown ID "c" gives false.
     */
    private static boolean isEpaperOptionEnabled(FirebaseDataHolder firebaseDataHolder, String currentLocalEditionID) {
        boolean isEpaperOptionEnabled = false;
        // With no stored edition ID (the preference default is empty) or no edition list the loop
        // is skipped and the option stays off.
        if(currentLocalEditionID != null && !currentLocalEditionID.isEmpty() && firebaseDataHolder.config.localEditions != null) {
            // Only the first edition with a matching ID counts, because the loop breaks there;
            // later entries with the same ID are ignored.
            for (FirebaseConfigLocalEdition firebaseConfigLocalEdition : firebaseDataHolder.config.localEditions) {
                // Each visited edition's id must be non-null, since equals is called on it rather
                // than on the stored ID.
                if(firebaseConfigLocalEdition.id.equals(currentLocalEditionID)) {
                    // A matching edition without a store link leaves the result false; any
                    // non-null link, even an empty string, gives true.
                    isEpaperOptionEnabled = firebaseConfigLocalEdition.epaperLinkStoreAndroid != null;
                    break;
                }

            }
        }
        return isEpaperOptionEnabled;
    }

    /**
     * Wraps the sharing-text config section so callers reach it through one getter.
     */
    public static class SharingTextConfiguration {
        private final FirebaseConfigSharingText configSharingTexts;

        public SharingTextConfiguration(FirebaseConfigSharingText configSharingTexts) {
            this.configSharingTexts = configSharingTexts;
        }

        public FirebaseConfigSharingText getConfigSharingTexts() {
            return configSharingTexts;
        }
    }

    /**
     * Keeps two values from the article view style; its constructor needs a non-null view, and
     * getArticleStylesConfig turns a failure there into a null result.
     */
    public static class ArticleStylesConfig {
        private final FirebaseStyleItem title;
        private final String navigationBarBackgroundColor;

        public ArticleStylesConfig(FirebaseStyleArticleView firebaseConfigArticleView) {
            // The title style is the view's articleCount entry, and getTitleStyle hands back that
            // entry.
            this.title = firebaseConfigArticleView.articleCount;
            this.navigationBarBackgroundColor = firebaseConfigArticleView.navigationBarBackgroundColor;
        }

        public FirebaseStyleItem getTitleStyle() {
            return this.title;
        }

        public String getNavigationBarBackgroundColor() { return this.navigationBarBackgroundColor; }
    }

    /**
     * Holds the tracking dialog texts and modal style; the fields are package-visible and not
     * final.
     */
    public static class TrackingConfig {
        String textTrackingDesciption;
        String textTrackingTitle;
        String textTrackingFooter;
        FirebaseStyleModelView styleModelView;

        /**
         * Parameters run title, description, footer, then style, which differs from the field
         * order; createTrackingConfig passes its arguments in this parameter order.
         */
        public TrackingConfig(String textTrackingTitle, String textTrackingDesciption,  String textTrackingFooter, FirebaseStyleModelView firebaseStyleModelView) {
            this.textTrackingDesciption = textTrackingDesciption;
            this.textTrackingTitle = textTrackingTitle;
            this.styleModelView = firebaseStyleModelView;
            this.textTrackingFooter = textTrackingFooter;
        }

        public String getTextTrackingTitle() {
            return textTrackingTitle;
        }

        public String getTextTrackingDesciption() {
            return textTrackingDesciption;
        }

        public String getTextTrackingFooter() {
            return textTrackingFooter;
        }

        public FirebaseStyleModelView getStyleModelView() {
            return styleModelView;
        }
    }

    /**
     * Teaser display settings for section lists; the max-line values are copied ints, the colours
     * and style are references.
     */
    public static class RessortCellConfig {
        int teaserTitleMaxLines;
        int teaserTextMaxLines;
        String labelColorDefault;
        String labelColorEmphasized;
        FirebaseStyleTeaser firebaseStyleTeaser;

        public RessortCellConfig(int teaserTitleMaxLines, int teaserTextMaxLines, String labelColorDefault, String labelColorEmphasized, FirebaseStyleTeaser firebaseStyleTeaser) {
            this.teaserTitleMaxLines = teaserTitleMaxLines;
            this.teaserTextMaxLines = teaserTextMaxLines;
            this.labelColorDefault = labelColorDefault;
            this.labelColorEmphasized = labelColorEmphasized;
            this.firebaseStyleTeaser = firebaseStyleTeaser;
        }

        public int getTeaserTitleMaxLines() {
            return teaserTitleMaxLines;
        }

        public int getTeaserTextMaxLines() {
            return teaserTextMaxLines;
        }

        public String getLabelColorDefault() {
            return labelColorDefault;
        }

        public String getLabelColorEmphasized() {
            return labelColorEmphasized;
        }

        public FirebaseStyleTeaser getFirebaseStyleTeaser() {
            return firebaseStyleTeaser;
        }
    }

    /**
     * Cookie settings: the main domain, a user status tracking cookie name, extra domains that
     * always include the main domain when it is non-empty, and custom cookies.
     */
    public static class CookieConfig {
        String cookieDomain;
        String userStatusTrackingCookie;
        boolean userDataCookiesEnabled;
        List<String> additionalCookieDomains;
        List<FirebaseConfigCustomCookie> customCookies;

        /**
         * The domain list comes before the boolean in this signature; createCookieConfig follows
         * the same order.
         */
        public CookieConfig(String cookieDomain, String userStatusTrackingCookie, List<String> additionalCookieDomains, boolean userDataCookiesEnabled, List<FirebaseConfigCustomCookie> customCookies) {
            this.cookieDomain = cookieDomain;
            // A null list is replaced with an empty LinkedList, so the contains and add step below
            // and getAdditionalCookieDomains never see null.
            if (additionalCookieDomains == null) {
                additionalCookieDomains = new LinkedList<>();
            }
            this.userStatusTrackingCookie = userStatusTrackingCookie;
            //!! additionalCookieDomains muss cookieDomain enthalten
            if(cookieDomain != null && !cookieDomain.isEmpty() && !additionalCookieDomains.contains(cookieDomain)) {
                additionalCookieDomains.add(cookieDomain);
            }
            this.additionalCookieDomains = additionalCookieDomains;
            this.userDataCookiesEnabled = userDataCookiesEnabled;
            this.customCookies = customCookies;
        }

        /**
         * Returns a new empty ArrayList when no custom cookies are set, so callers can iterate
         * without a null check; items added to that fallback list are not kept.
         */
        public List<FirebaseConfigCustomCookie> getCustomCookies() {
            return customCookies == null ? new ArrayList<>() : customCookies;
        }

        public String getCookieDomain() {
            return cookieDomain;
        }

        public boolean isUserDataCookiesEnabled() {
            return userDataCookiesEnabled;
        }

        public String getUserStatusTrackingCookie() {
            return userStatusTrackingCookie;
        }

        public List<String> getAdditionalCookieDomains() { return additionalCookieDomains; }
    }

    /**
     * Login settings whose fields are all final and set once in the constructor.
     */
    public static class LoginConfig {
        private final boolean loginEnabled;
        private final String textLoginTitle;
        private final String registerUrl;
        private final String forgotPasswordUrl;
        private final String clientSecret;
        private final String clientId;
        private final String loginHint;
        private final String textLoginError;
        private final long testInterval;
        private final String loginSuccessfulText;
        private final String logoutSuccessfulText;
        private final FirebaseStyleLoginView styles;
        private final FirebaseStyleSuperItem loginStatusContainerStyle;

        /**
         * The last argument is stored as the login status container style; createLoginConfigModel
         * passes style.toast in that slot.
         */
        public LoginConfig(boolean loginEnabled, String textLoginTitle, String registerUrl, String forgotPasswordUrl, String clientSecret, String clientId, String loginHint, String textLoginError, long testInterval, String loginSuccessfulText, String logoutSuccessfulText, FirebaseStyleLoginView style, FirebaseStyleSuperItem loginStatusContainerStyle) {
            this.loginEnabled = loginEnabled;
            this.textLoginTitle = textLoginTitle;
            this.registerUrl = registerUrl;
            this.forgotPasswordUrl = forgotPasswordUrl;
            this.clientSecret = clientSecret;
            this.clientId = clientId;
            this.loginHint = loginHint;
            this.textLoginError = textLoginError;
            this.testInterval = testInterval;
            this.loginSuccessfulText = loginSuccessfulText;
            this.logoutSuccessfulText = logoutSuccessfulText;
            this.styles = style;
            this.loginStatusContainerStyle = loginStatusContainerStyle;
        }

        public long getTestInterval() {
            return testInterval;
        }

        public String getTextLoginError() {
            return textLoginError;
        }

        public String getTextLoginTitle() {
            return textLoginTitle;
        }

        public boolean isLoginEnabled() {
            return loginEnabled;
        }

        public String getRegisterUrl() {
            return registerUrl;
        }

        public String getForgotPasswordUrl() {
            return forgotPasswordUrl;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getClientId() {
            return clientId;
        }

        public String getLoginHint() {
            return loginHint;
        }

        public FirebaseStyleLoginView getStyles() {
            return styles;
        }

        public String getLoginSuccessfulText() {
            return loginSuccessfulText;
        }

        public String getLogoutSuccessfulText() {
            return logoutSuccessfulText;
        }

        public FirebaseStyleSuperItem getLoginStatusContainerStyle() {
            return loginStatusContainerStyle;
        }
    }

    /**
     * Reduced login settings for the test-period login screen, without success texts or a status
     * container style.
     */
    public static class TestPeriodLoginConfig {
        private final boolean loginEnabled;
        private final String textLoginError;
        private final String registerUrl;
        private final String forgotPasswordUrl;
        private final String clientSecret;
        private final String clientId;
        private final String loginHint;
        private final String textLoginTitle;
        private final long testInterval;
        private final FirebaseStyleLoginView styles;

        /**
         * textLoginTitle here receives testPeriodLoginScreenTitle when built by
         * createTestPeriodLoginConfig.
         */
        public TestPeriodLoginConfig(boolean loginEnabled, String textLoginTitle, String registerUrl, String forgotPasswordUrl, String clientSecret, String clientId, String loginHint, String textLoginError, long testInterval, FirebaseStyleLoginView style) {
            this.loginEnabled = loginEnabled;
            this.textLoginError = textLoginError;
            this.registerUrl = registerUrl;
            this.forgotPasswordUrl = forgotPasswordUrl;
            this.clientSecret = clientSecret;
            this.clientId = clientId;
            this.loginHint = loginHint;
            this.textLoginTitle = textLoginTitle;
            this.testInterval = testInterval;
            this.styles = style;
        }

        public long getTestInterval() {
            return testInterval;
        }

        public String getTextLoginError() {
            return textLoginError;
        }

        public String getTextLoginTitle() {
            return textLoginTitle;
        }

        public boolean isLoginEnabled() {
            return loginEnabled;
        }

        public String getRegisterUrl() {
            return registerUrl;
        }

        public String getForgotPasswordUrl() {
            return forgotPasswordUrl;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getClientId() {
            return clientId;
        }

        public String getLoginHint() {
            return loginHint;
        }

        public FirebaseStyleLoginView getStyles() {
            return styles;
        }
    }

    /**
     * Texts and modal style for the forced-update dialog.
     */
    public static class UpdateAppConfig {
        private final String title;
        private final String description;
        private final FirebaseStyleModelView styleModelView;

        public UpdateAppConfig(String title, String description, FirebaseStyleModelView firebaseStyleModelView) {
            this.title = title;
            this.description = description;
            this.styleModelView = firebaseStyleModelView;
        }

        public FirebaseStyleModelView getStyleModelView() {
            return styleModelView;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Pairs the tab definitions with the tab bar style; neither value is checked for null.
     */
    public static class FirebaseTabbarConfiguration {
        private final FirebaseStyleTabbar tabbar;
        private final List<FirebaseTabBarConfigurationOption> tabBarConfigurationOptions;

        public FirebaseTabbarConfiguration(List<FirebaseTabBarConfigurationOption> tabBarConfigurationOptions, FirebaseStyleTabbar tabbar) {
            this.tabbar = tabbar;
            this.tabBarConfigurationOptions = tabBarConfigurationOptions;
        }

        public List<FirebaseTabBarConfigurationOption> getTabBarConfigurationOptions() {
            return tabBarConfigurationOptions;
        }

        public FirebaseStyleTabbar getTabbar() {
            return tabbar;
        }
    }

    /**
     * Style and definition for the account screen when no user is logged in, plus shared button
     * styles.
     */
    public static class MyAccountNotLoggedInConfig {
        private final FirebaseStyleButtons firebaseStyleButtons;
        private final FirebaseStyleUserAccountNotLoggedIn firebaseStyleUserAccountNotLoggedIn;
        private final FirebaseConfigUserAccountDefinitionNotLoggedIn firebaseConfigUserAccountDefinitionNotLoggedIn;

        public MyAccountNotLoggedInConfig(FirebaseStyleButtons firebaseStyleButtons, FirebaseStyleUserAccountNotLoggedIn style, FirebaseConfigUserAccountDefinitionNotLoggedIn userAccountDefinitionNotLoggedIn) {
            this.firebaseStyleButtons = firebaseStyleButtons;
            this.firebaseStyleUserAccountNotLoggedIn = style;
            this.firebaseConfigUserAccountDefinitionNotLoggedIn = userAccountDefinitionNotLoggedIn;
        }

        public FirebaseStyleUserAccountNotLoggedIn getFirebaseStyleUserAccountNotLoggedIn() {
            return firebaseStyleUserAccountNotLoggedIn;
        }

        public FirebaseConfigUserAccountDefinitionNotLoggedIn getFirebaseConfigUserAccountDefinitionNotLoggedIn() {
            return firebaseConfigUserAccountDefinitionNotLoggedIn;
        }

        public FirebaseStyleButtons getFirebaseStyleButtons() {
            return firebaseStyleButtons;
        }
    }

    /**
     * Style and definition for the account screen of a logged-in user.
     */
    public static class MyAccountLoggedInConfig {
        private final FirebaseStyleUserAccount firebaseStyleUserAccount;
        private final FirebaseConfigUserAccountDefinition userAccountDefinition;

        public MyAccountLoggedInConfig(FirebaseStyleUserAccount firebaseStyleUserAccount, FirebaseConfigUserAccountDefinition userAccountDefinition) {
            this.firebaseStyleUserAccount = firebaseStyleUserAccount;
            this.userAccountDefinition = userAccountDefinition;
        }

        public FirebaseStyleUserAccount getFirebaseStyleUserAccount() {
            return firebaseStyleUserAccount;
        }

        public FirebaseConfigUserAccountDefinition getUserAccountDefinition() {
            return userAccountDefinition;
        }
    }

    /**
     * Holds only the paywall style taken from the stored holder.
     */
    public static class PaywallStylesConfig {

        private final FirebaseStylePaywall style;

        public PaywallStylesConfig(FirebaseStylePaywall style) {
            this.style = style;
        }

        public FirebaseStylePaywall getStyle() {
            return style;
        }
    }

    /**
     * Trial paywall texts plus the test interval; the fields are package-visible and not final.
     */
    public static class TrialPeriod {
        String textTrialPaywallExpired;
        String textTrialPaywallOptions;
        String textTrialPaywallButtonSelectAccess;
        String textPurchasePaywallTitle;
        String textPurchasePaywallFooter;
        long testInterval;

        public TrialPeriod(String textTrialPaywallExpired, String textTrialPaywallOptions, String textTrialPaywallButtonSelectAccess, String textPurchasePaywallTitle, String textPurchasePaywallFooter, long testInterval) {
            this.textTrialPaywallExpired = textTrialPaywallExpired;
            this.textTrialPaywallOptions = textTrialPaywallOptions;
            this.textTrialPaywallButtonSelectAccess = textTrialPaywallButtonSelectAccess;
            this.textPurchasePaywallTitle = textPurchasePaywallTitle;
            this.textPurchasePaywallFooter = textPurchasePaywallFooter;
            this.testInterval = testInterval;
        }

        public String getTextTrialPaywallExpired() {
            return textTrialPaywallExpired;
        }

        public String getTextTrialPaywallOptions() {
            return textTrialPaywallOptions;
        }

        public String getTextTrialPaywallButtonSelectAccess() {
            return textTrialPaywallButtonSelectAccess;
        }

        public String getTextPurchasePaywallTitle() {
            return textPurchasePaywallTitle;
        }

        public String getTextPurchasePaywallFooter() {
            return textPurchasePaywallFooter;
        }

        public long getTestInterval() {
            return testInterval;
        }
    }

    /**
     * Title, trigger intervals and optional styles for the trial alert.
     */
    public static class TrialAlertConfig {
        private final String trialAlertTitle;
        private final List<Integer> trialAlertTriggerIntervals;
        /**
         * Not final, because the two-argument constructor leaves both style fields null; only the
         * four-argument form, used by createTrialAlertConfig, sets them.
         */
        private FirebaseStyleModelView modalViewStyles;
        private FirebaseStyleButtons buttonStyles;

        /**
         * Leaves modalViewStyles and buttonStyles null, so their getters return null for objects
         * built this way.
         */
        public TrialAlertConfig(String trialAlertTitle, List<Integer> trialAlertTriggerIntervals) {
            this.trialAlertTitle = trialAlertTitle;
            this.trialAlertTriggerIntervals = trialAlertTriggerIntervals;
        }

        public TrialAlertConfig(String trialAlertTitle, List<Integer> trialAlertTriggerIntervals, FirebaseStyleModelView modalViewStyles, FirebaseStyleButtons buttonStyles) {
            this.trialAlertTitle = trialAlertTitle;
            this.trialAlertTriggerIntervals = trialAlertTriggerIntervals;
            this.modalViewStyles = modalViewStyles;
            this.buttonStyles = buttonStyles;
        }

        public FirebaseStyleModelView getModalViewStyles() {
            return modalViewStyles;
        }

        public FirebaseStyleButtons getButtonStyles() {
            return buttonStyles;
        }

        public String getTrialAlertTitle() {
            return trialAlertTitle;
        }

        public List<Integer> getTrialAlertTriggerIntervals() {
            return trialAlertTriggerIntervals;
        }
    }

    /**
     * Purchase screen texts, Android subscription IDs, purchase info texts, the modal style and
     * the day-pass identifier, all final.
     */
    public static class PurchaseConfig {
        private final String textPurchasePaywallTitle;
        private final String textPurchasePaywallFooter;
        private final List<String> subscriptionIDsAndroid;
        private final List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfo;
        private final FirebaseStyleModelView modelView;
        private final String dayPassIdentifier;

        public PurchaseConfig(String textPurchasePaywallTitle, String textPurchasePaywallFooter, List<String> subscriptionIDsAndroid, List<FirebaseConfigPurchaseInfo> textInAppPurchaseInfo, FirebaseStyleModelView modelView, String dayPassIdentifier) {
            this.textPurchasePaywallTitle = textPurchasePaywallTitle;
            this.textPurchasePaywallFooter = textPurchasePaywallFooter;
            this.subscriptionIDsAndroid = subscriptionIDsAndroid;
            this.textInAppPurchaseInfo = textInAppPurchaseInfo;
            this.modelView = modelView;
            this.dayPassIdentifier = dayPassIdentifier;
        }

        public String getTextPurchasePaywallTitle() {
            return textPurchasePaywallTitle;
        }

        public String getTextPurchasePaywallFooter() {
            return textPurchasePaywallFooter;
        }

        public List<String> getSubscriptionIDsAndroid() {
            return subscriptionIDsAndroid;
        }

        public List<FirebaseConfigPurchaseInfo> getTextInAppPurchaseInfo() {
            return textInAppPurchaseInfo;
        }

        public FirebaseStyleModelView getModelView() {
            return modelView;
        }

        public String getDayPassIdentifier() {
            return dayPassIdentifier;
        }
    }

    /**
     * Menu feature flags and titles; every value is final and, when built by createDrawerConfig,
     * comes from config or the stored edition ID.
     */
    public static class DrawerConfig {
        private final boolean loginEnabled, pushNotificationsEnabled, localEditionsEnabled, inAppPurchasesEnabled, restorePurchaseEnabled, inAppSubscriptionEnabled, isEpaperOptionEnabled, settingsCookiesEnabled, isArticleFontSizeChangeEnabled;
        private final String settingsLoginTitle, settingsPushTitle, settingsPushInboxTitle, settingsEditionTitle, settingsPurchaseTitle, settingsRestorePurchasesTitle, settingsEpaperTitle, settingsCookiesTitle, settingsPrivacyTitle, settingsChangeFontTitle, settingsBookmarksTitle;
        private final boolean settingsPrivacyEnabled;

        /**
         * Nine flags come first, then eleven titles, then settingsPrivacyEnabled last;
         * createDrawerConfig relies on this positional order, so any new parameter means updating
         * that call in step.
         */
        public DrawerConfig(boolean loginEnabled, boolean pushNotificationsEnabled, boolean localEditionsEnabled, boolean inAppPurchasesEnabled, boolean restorePurchaseEnabled,
                            boolean inAppSubscriptionEnabled, boolean isEpaperOptionEnabled, boolean settingsCookiesEnabled, boolean isArticleFontSizeChangeEnabled,
                            String settingsLoginTitle, String settingsPushTitle, String settingsPushInboxTitle, String settingsEditionTitle,
                            String settingsPurchaseTitle, String settingsRestorePurchasesTitle, String settingsEpaperTitle, String settingsCookiesTitle,
                            String settingsPrivacyTitle, String settingsChangeFontTitle, String settingsBookmarksTitle, boolean settingsPrivacyEnabled) {
            this.loginEnabled = loginEnabled;
            this.pushNotificationsEnabled = pushNotificationsEnabled;
            this.localEditionsEnabled = localEditionsEnabled;
            this.inAppPurchasesEnabled = inAppPurchasesEnabled;
            this.restorePurchaseEnabled = restorePurchaseEnabled;
            this.inAppSubscriptionEnabled = inAppSubscriptionEnabled;
            this.isEpaperOptionEnabled = isEpaperOptionEnabled;
            this.settingsCookiesEnabled = settingsCookiesEnabled;
            this.isArticleFontSizeChangeEnabled = isArticleFontSizeChangeEnabled;
            this.settingsLoginTitle = settingsLoginTitle;
            this.settingsPushTitle = settingsPushTitle;
            this.settingsPushInboxTitle = settingsPushInboxTitle;
            this.settingsEditionTitle = settingsEditionTitle;
            this.settingsPurchaseTitle = settingsPurchaseTitle;
            this.settingsRestorePurchasesTitle = settingsRestorePurchasesTitle;
            this.settingsEpaperTitle = settingsEpaperTitle;
            this.settingsCookiesTitle = settingsCookiesTitle;
            this.settingsPrivacyTitle = settingsPrivacyTitle;
            this.settingsChangeFontTitle = settingsChangeFontTitle;
            this.settingsBookmarksTitle = settingsBookmarksTitle;
            this.settingsPrivacyEnabled = settingsPrivacyEnabled;
        }

        public boolean isLoginEnabled() {
            return loginEnabled;
        }

        public boolean isPushNotificationsEnabled() {
            return pushNotificationsEnabled;
        }

        public boolean isLocalEditionsEnabled() {
            return localEditionsEnabled;
        }

        public boolean isInAppPurchasesEnabled() {
            return inAppPurchasesEnabled;
        }

        public boolean isRestorePurchaseEnabled() {
            return restorePurchaseEnabled;
        }

        /**
         * Named without the is prefix, unlike most flag getters here; when built by
         * createDrawerConfig it equals isInAppPurchasesEnabled and isRestorePurchaseEnabled.
         */
        public boolean inAppSubscriptionEnabled() {
            return inAppSubscriptionEnabled;
        }

        public boolean isEpaperOptionEnabled() {
            return isEpaperOptionEnabled;
        }

        public boolean settingsCookiesEnabled() {
            return settingsCookiesEnabled;
        }

        public boolean settingsPrivacyEnabled() { return settingsPrivacyEnabled; }

        public String getSettingsLoginTitle() {
            return settingsLoginTitle;
        }

        public String getSettingsPushTitle() {
            return settingsPushTitle;
        }

        /**
         * Empty rather than null when config has no pushInbox section, as set by
         * createDrawerConfig.
         */
        public String getSettingsPushInboxTitle() { return settingsPushInboxTitle; }

        public String getSettingsEditionTitle() {
            return settingsEditionTitle;
        }

        public String getSettingsPurchaseTitle() {
            return settingsPurchaseTitle;
        }

        public String getSettingsRestorePurchasesTitle() {
            return settingsRestorePurchasesTitle;
        }

        public String getSettingsEpaperTitle() {
            return settingsEpaperTitle;
        }

        public String getSettingsCookiesTitle() {
            return settingsCookiesTitle;
        }

        public String getSettingsPrivacyTitle() {
            return settingsPrivacyTitle;
        }

        public String getSettingsChangeFontTitle() {
            return settingsChangeFontTitle;
        }

        public String getSettingsBookmarksTitle() {
            return settingsBookmarksTitle;
        }

        public boolean isArticleFontSizeChangeEnabled() {
            return isArticleFontSizeChangeEnabled;
        }
    }

    /**
     * Holds the link rule list from config unchanged, null included.
     */
    public static class WebViewLinkRuleConfig {
        private final List<FirebaseWebViewLinkRule> webViewLinkRules;

        public WebViewLinkRuleConfig(List<FirebaseWebViewLinkRule> linkRules) {
            this.webViewLinkRules = linkRules;
        }

        public List<FirebaseWebViewLinkRule> getWebViewLinkRules() {
            return webViewLinkRules;
        }
    }

    /**
     * Holds the htaccess config section as is.
     */
    public static class WebViewHtAccessConfig {
        private final FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess;

        public WebViewHtAccessConfig(FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess) {
            this.firebaseConfigWebViewHtAccess = firebaseConfigWebViewHtAccess;
        }

        public FirebaseConfigWebViewHtAccess getFirebaseConfigWebViewHtAccess() {
            return firebaseConfigWebViewHtAccess;
        }
    }

    /**
     * Holds the CleverPush settings section as is; the getter name differs from the field name.
     */
    public static class CleverPushConfig {
        private final FirebaseConfigCleverPush firebaseConfigCleverPush;

        public CleverPushConfig(FirebaseConfigCleverPush firebaseConfigCleverPush) {
            this.firebaseConfigCleverPush = firebaseConfigCleverPush;
        }

        public FirebaseConfigCleverPush getFirebaseCleverPushConfig() {
            return firebaseConfigCleverPush;
        }
    }

    /**
     * Holds the app-rating config section as is.
     */
    public static class AppRatingConfig {
        private final FirebaseConfigAppRate firebaseConfigAppRate;

        public AppRatingConfig(FirebaseConfigAppRate firebaseConfigAppRate) {
            this.firebaseConfigAppRate = firebaseConfigAppRate;
        }

        public FirebaseConfigAppRate getFirebaseConfigAppRate() {
            return firebaseConfigAppRate;
        }
    }
}
