/*
 * Sends analytics events to Firebase Analytics and Snowplow, checking consent for each backend
 * again on every call. initializeTracking starts only the backends that have consent, and
 * setTrackingEnabled stores the user's choice in shared preferences and switches the matching
 * backend on or off. Consent for the two analytics backends comes from ConsentManagement; any
 * other platform name is read as a stored boolean that defaults to false. The specific track
 * helpers build a Bundle of parameters and pass it to trackEvent. trackEvent logs the event to
 * Firebase and also records it in Snowplow as a structured event. The Firebase handle is shared
 * state: it is set during initialization, when tracking is toggled, or lazily by trackEvent.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.FlavorConfiguration
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository
import de.fenrevia.funke_newsapp.flavor.ConsentManagement
import de.fenrevia.funke_newsapp.util.FlavorConfigurator

import java.util.concurrent.TimeUnit

import timber.log.Timber

class TrackingRepository(
    private val sharedPreferencesModule: SharedPreferencesModule,
    private val consentManagement: ConsentManagement,
) {
    /**
     * Stays null until Firebase is enabled with consent or until trackEvent first runs under
     * consent; trackScreenView and trackLogin skip Firebase while it is null.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Reads consent once per backend and starts only the backends that have it; a backend without
     * consent is left as it is here, not shut down.
     */
    fun initializeTracking(context: Context) {
        val isFirebaseAnalyticsTrackingActive = isTrackingEnabledWithConsent("googleAndFirebaseAnalytics")
        if (isFirebaseAnalyticsTrackingActive)  {
            maybeInitializeFirebaseTracking(context, isFirebaseAnalyticsTrackingActive)
        }

        val isSnowplowTrackingActive = isTrackingEnabledWithConsent("snowplow")
        if (isSnowplowTrackingActive) {
            maybeInitializeSnowplowTracking(context, isSnowplowTrackingActive)
        }
    }

    /**
     * When enabled, this gets the Firebase singleton and turns collection on. When disabled, it
     * turns collection off on an existing instance but keeps the reference, so later trackEvent
     * calls reuse that instance.
     */
    private fun maybeInitializeFirebaseTracking(context: Context, isFirebaseAnalyticsTrackingActive: Boolean) {
        if (isFirebaseAnalyticsTrackingActive) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics?.setAnalyticsCollectionEnabled(true)
        } else {
            // If no instance was ever created, nothing has collected yet, so there is nothing to
            // turn off.
            if (firebaseAnalytics != null) {
                firebaseAnalytics?.setAnalyticsCollectionEnabled(false)
            }
        }
    }

    private fun maybeInitializeSnowplowTracking(context: Context, isSnowplowTrackingActive: Boolean) {
        try {
            if (isSnowplowTrackingActive) {
                var endpoint = getFlavorConfiguration().snowplowInitParams().liveUrl
				// A staging flag stored by FirebaseRepository switches the collector from the live
				// URL to the staging URL.
				if (sharedPreferencesModule.getBooleanSynchronously(FirebaseRepository.IS_STAGING_KEY)) {
                    endpoint = getFlavorConfiguration().snowplowInitParams().stagingUrl
				}
                val networkConfig = NetworkConfiguration(endpoint, HttpMethod.POST)
                // The payload is sent without base64 encoding, and automatic tracking is on for
                // lifecycle, screen views, exceptions and installs; turning user anonymisation off
                // keeps user identifiers in the events.
                val trackerConfig = TrackerConfiguration(getFlavorConfiguration().snowplowInitParams().domain)
                    .logLevel(LogLevel.VERBOSE)
                    .base64encoding(false)
                    .sessionContext(true)
                    .platformContext(true)
                    .lifecycleAutotracking(true)
                    .screenViewAutotracking(true)
                    .screenContext(true)
                    .applicationContext(true)
                    .exceptionAutotracking(true)
                    .installAutotracking(true)
                    .userAnonymisation(false)
                // The foreground and background session timeouts are both 30 seconds, so a new
                // session starts after 30 seconds of inactivity in either state.
                val sessionConfig = SessionConfiguration(
                   TimeMeasure(30, TimeUnit.SECONDS),
                    TimeMeasure(30, TimeUnit.SECONDS)
                )
                // The track methods reach this tracker later through Snowplow.getDefaultTracker().
                Snowplow.createTracker(
                    context,
                    getFlavorConfiguration().snowplowInitParams().namespace,
                    networkConfig,
                    trackerConfig,
                    sessionConfig
                )
            } else {
                // After removal, the nullable default-tracker calls in trackScreenView and
                // trackEvent do nothing.
                Snowplow.removeAllTrackers()
            }
        } catch (e: Exception) {
            // A Snowplow setup failure is logged and swallowed, so it does not propagate to the
            // caller.
            Timber.e(e)
        }
    }

    fun setTrackingEnabled(context: Context, platform: String?, isEnabled: Boolean) {
        // A null or unknown platform matches no branch, and nothing is stored.
        when (platform) {
            "cleverpush" -> {
                // Only the flag is stored here; no backend is switched for this platform.
                sharedPreferencesModule.putBooleanSynchronously("cleverpush", isEnabled)
            }

            "googleAndFirebaseAnalytics" -> {
                // For this platform, isTrackingEnabledWithConsent reads ConsentManagement rather
                // than this preference.
                sharedPreferencesModule.putBooleanSynchronously(
                    "googleAndFirebaseAnalytics",
                    isEnabled
                )
                // This event is sent before Firebase is switched, and trackEvent gates it on
                // ConsentManagement rather than on isEnabled.
                if (isEnabled) trackEvent("TrackingRepository", "aktivierung_tracking")
                else trackEvent("TrackingRepository", "deaktivierung_tracking")
                maybeInitializeFirebaseTracking(context, isEnabled)
            }

            "snowplow" -> {
                sharedPreferencesModule.putBooleanSynchronously("snowplow", isEnabled)
                maybeInitializeSnowplowTracking(context, isEnabled)
            }

            "firebaseCrashlytics" -> {
                sharedPreferencesModule.putBooleanSynchronously(
                    "firebaseCrashlytics",
                    isEnabled
                )
            }
        }
    }

    /**
     * For example, "cleverpush" reads the stored "cleverpush" boolean, which is false if it was
     * never set.
     */
    fun isTrackingEnabledWithConsent(platform: String): Boolean {
        return when {
            platform == "googleAndFirebaseAnalytics" -> consentManagement.isFirebaseAnalyticsTrackingActivated()
            platform == "snowplow" -> consentManagement.isSnowplowTrackingActivated()
            else -> {
                sharedPreferencesModule.getBooleanSynchronously(
                    platform,
                    false
                )
            }
        }
    }

    fun trackScreenView(screenName: String) {
        if (isTrackingEnabledWithConsent("googleAndFirebaseAnalytics")) {
            // Unlike trackEvent, this does not create the instance, so screen views before
            // initialization reach only Snowplow.
            if (firebaseAnalytics != null) {
                val params = Bundle().apply {
                    // The screen name is used for both the screen name and the screen class.
                    putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                    putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
                }
                firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
            }
        }

        if (isTrackingEnabledWithConsent("snowplow")) {
            val tracker = Snowplow.getDefaultTracker()
            tracker?.track(ScreenView(screenName))
        }
    }

    /**
     * params may be null, and it is passed only to Firebase.
     */
    fun trackEvent(screenName: String, eventName: String, params: Bundle? = null) {
        if (isTrackingEnabledWithConsent("googleAndFirebaseAnalytics")) {
            // The instance is created lazily from the application context, so events can be
            // tracked before initializeTracking has run.
            if (firebaseAnalytics == null) firebaseAnalytics =
                FirebaseAnalytics.getInstance(App.getApplication().applicationContext)
            firebaseAnalytics?.logEvent(eventName, params)
        }

        if (isTrackingEnabledWithConsent("snowplow")) {
            // The screen name becomes the Snowplow category and the event name becomes the action;
            // the Bundle parameters are not sent to Snowplow.
            val event = Structured(screenName, eventName)
            val tracker = Snowplow.getDefaultTracker()
            tracker?.track(event)
        }
    }

    fun trackFailedLogin(email: String?) {
    }

    fun trackMoreButtonClickOfRessort(ressortId: String?, title : String) {
        // A null resort id means no event is sent.
        ressortId?.let {
            val params = Bundle().apply {
                putString("ressort_id", it)
                putString("ressort_title",title)
            }
            trackEvent("RessortPagerScreen","klick_auf_mehr_knopf_des_ressort",params)

        }
    }

    fun trackBookMarkOpened(menuTitle: String?, throughPayWall: Boolean) {
        val params = Bundle().apply {
            // A null menu title is stored as a null value under the key rather than being left
            // out.
            putString("menüeintrag", menuTitle)
            putBoolean("logged_in_through_paywall", throughPayWall)
        }
        trackEvent("BookmarkScreen", "open_bookmarks", params)
    }

    fun trackBookmark(event: BookmarkTrackEvent, articleCard: ArticleCard?, ressortId: String?) {
        // Both values are required; if either is missing, the event is dropped silently.
        if (articleCard != null && ressortId != null) {
            Bundle().apply {
                // Any value other than ADD counts as a delete.
                val eventName = if (event == BookmarkTrackEvent.ADD) "add_bookmark" else "delete_bookmark"
                putString("artikel_title", articleCard.title)
                putString("artikel_id", articleCard.articleId)
                putString("artikel_ressort", ressortId)
                // The premium flag is sent as the string "premium" or "not_premium"; the headline
                // widget sends a Boolean under the same key.
                putString("artikel_type", if (articleCard.isPremium) {"premium"} else {"not_premium"})
                trackEvent("ArticlePagerScreen", eventName, this)
            }
        }
    }

    fun trackInAppPurchase(passName: String?) {
    }

    fun trackRessort(ressortTitle: String?) {
        val params = Bundle().apply {
            // The resort title, not an id, is sent as the content id.
            putString("inhalts_id", ressortTitle)
            putString("inhaltstyp", "ressort")
        }
        trackEvent("RessortScreen", "inhalt_auswählen", params)
    }

    fun trackLogin(userId: String?, params: Bundle) {
        // The user id is set only on an instance that already exists, and it is set before the
        // login event is sent.
        firebaseAnalytics?.setUserId(userId)
        trackEvent("LoginScreen", "anmeldung", params)
    }

    fun trackShare(url: String?, contentType: String?) {
        val params = Bundle().apply {
            putString("item_id", url)
            putString("inhaltstyp", contentType)
        }
        trackEvent("ArticleScreen", "teilen", params)
    }

    fun trackHeadlineWidgetAction(
        event: HeadlineWidgetTrackEvent?,
        id: String?,
        articleUrl: String?,
        isPremium: Boolean?
    ) {
        // ADD and DELETE send this Bundle empty.
        val params = Bundle()
        // A null event falls through to else, and nothing is tracked.
        when (event) {
            HeadlineWidgetTrackEvent.ADD -> {
                trackEvent(
                    "HeadlineWidget",
                    "schlagzeilen_widget_hinzufügen",
                    params
                )
            }

            HeadlineWidgetTrackEvent.DELETE -> {
                trackEvent("HeadlineWidget", "schlagzeilen_widget_löschen", params)
            }

            HeadlineWidgetTrackEvent.ARTICLE_CLICK -> {
                params.putString("artikel_id", id)
                params.putString("artikel_url", articleUrl)
                // A null premium flag leaves the key out of the parameters.
                if (isPremium != null) {
                    params.putBoolean("artikel_type", isPremium)
                }
                trackEvent("HeadlineWidget", "schlagzeilen_widget_artikel_click", params)
            }

            HeadlineWidgetTrackEvent.ALL_HEADLINES_CLICK -> {
                // For this action, id carries the resort rather than an article id.
                params.putString("artikel_ressort", id)
                trackEvent(
                    "HeadlineWidget",
                    "schlagzeilen_widget_alle_schlagzeilen_click",
                    params
                )
            }
            else -> {}
        }
    }

    /**
     * Trial status and payment status share one event name and are told apart by the "status"
     * value; only the trial event adds the number of remaining days.
     */
    fun trackUserTrialStatus(daysUntilTrialEnd: Int) {
        val params = Bundle().apply {
            putString("status", "trial")
            putInt("trialperiode_tage_uebrig", daysUntilTrialEnd)
        }
        trackEvent( "ArticlePagerScreen", "gekaufte_produkt_ids", params)
    }

    fun trackUserPaymentStatus(userPaymentStatus: String?) {
        val params = Bundle().apply {
            putString("status", userPaymentStatus)
        }
        trackEvent( "ArticlePagerScreen", "gekaufte_produkt_ids", params)
    }

    /**
     * The flavor configuration is looked up again on each call instead of being cached.
     */
    private fun getFlavorConfiguration(): FlavorConfiguration {
        return FlavorConfigurator.configuration()
    }
}
