/*
 * Sets up process-wide state when the app starts and connects CleverPush push messages to the rest
 * of the app. onCreate stores the static instance, builds the flavor configuration, the auth
 * controller and the ApplicationComponent, ignores undelivered Rx errors and starts Fresco; the
 * static getters read from that instance, so onCreate must have run before they are called.
 * initCleverPush takes the channel from the remote configuration and configures and starts the SDK
 * until a subscription has been reported. Received messages become maintenance commands or a
 * broadcast, taps fill pendingNotificationData for MainActivity, and a subscription runs queued
 * callbacks on the UI thread. The remote configuration is also cached as JSON in shared
 * preferences and read back lazily when the static field is empty.
 */
package de.fenrevia.funke_newsapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;
import com.cleverpush.NotificationOpenedResult;
import com.cleverpush.listener.NotificationReceivedListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.auth.AppAuthController;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.IRemoteCommand;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.PlannedMaintenanceConfig;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.ReloadFirebaseConfig;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import timber.log.Timber;

public class App extends MultiDexApplication {

    /**
     * Broadcast action sent for a received push unless a remote command in its URL consumes it.
     */
    public static final String CP_NOTIFICATION_RECEIVED = "cleverpush_notification_received";
    /**
     * Shared preferences key read in initCleverPush: true, which is also the value when the key is
     * absent, subscribes, and false unsubscribes.
     */
    public static final String CP_SUBSCRIBE_ALLOWED = "cleverpush_subscribe_allowed";
    public static final String PURCHASE_SUCCESS_RECEIVED = "purchase_success_received";
    public static Structure structure;

    private static App instance;
    private ApplicationComponent applicationComponent;
    /**
     * A Handler built without a looper binds to the constructing thread, which is the main thread
     * for an Application; it moves the subscribe callbacks onto the UI thread.
     */
    private final Handler uiHandler = new Handler();
    public FlavorConfiguration flavorConfiguration;

    /**
     * In-memory copy of the remote configuration; getFirebaseDataHolder refills it from
     * KEY_FIREBASE_CONFIG when it is null, and setFirebaseDataHolder writes it through to
     * preferences.
     */
    public static FirebaseDataHolder firebaseDataHolder;
    public static final String KEY_FIREBASE_CONFIG = "firebase_cached_config";

    /**
     * Set once CleverPush reports a subscription, after which initCleverPush only runs the
     * callback; removeApplicationComponentForAppRestart sets it back to false.
     */
    private boolean cleverPushInitialized = false;
    private MainActivity cleverPushActivity;

    // _________________________________________________________________________
    // init

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned first because getComponent, getAuthController and getApplication all
        // read the static instance.
        instance = this;
        flavorConfiguration = FlavorConfigurator.Companion.configuration();
        this.appAuthController = new AppAuthController(this);

        applicationComponent = new ApplicationComponent(this);


        // With a global handler installed, RxJava passes errors that have no subscriber to this
        // no-op instead of treating them as uncaught and ending the process.
        RxJavaPlugins.setErrorHandler(throwable -> {
            // undelivered Rx errors are ignored
        });

        Fresco.initialize(this);
    }


    /**
     * Init Cleverpush with the channel id from the firebase config.
     */
    public void initCleverPush(MainActivity context, Runnable onCleverpushSubscribeCallback) {
        // Push setup is skipped entirely when the remote configuration has no CleverPush section,
        // or when its channel id is null or empty.
        FirebaseConfigCleverPush config = ConfigurationManager.createCleverpushConfig().getFirebaseCleverPushConfig();
        if(config == null)
            return;
        final String channelID = config.cleverPushChannelId;

        if(channelID == null || channelID.isEmpty())
            return;

        initCleverPush(channelID, config.maxNotifications, context, onCleverpushSubscribeCallback);
    }

    // _________________________________________________________________________
    // cleverpush

    /**
     * Init cleverpush. When a channelId value is passed, we initialize it.
     * @param channelId The channelID to use
     */
    public void initCleverPush(String channelId, int maxNotifications, MainActivity context, Runnable onCleverpushSubscribeCallback) {
        System.out.println("Cleverpush initCleverPush " + channelId);
        final CleverPush cleverPush = CleverPush.getInstance(this);
        // The listeners reach the activity of the latest call, also when that call skips init.
        cleverPushActivity = context;

        // After a reported subscription the SDK is not configured again; the new callback runs at
        // once on the caller's thread, whereas on the first subscription it is posted to
        // uiHandler.
        if (cleverPushInitialized) {
            System.out.println("Cleverpush already initialized");
            if (onCleverpushSubscribeCallback != null) {
                onCleverpushSubscribeCallback.run();
            }
            return;
        }

        FlavorConfiguration configuration = FlavorConfigurator.Companion.configuration();
        // consent policy: 0 = none, 1 = consent required
        if (configuration.cleverPushConsentPolicy() != 0) {
            cleverPush.setTrackingConsentRequired(configuration.cleverPushConsentPolicy() == 1);
        }

        // Each push increases the app icon badge, and the badge is not cleared automatically.
        if (configuration.showCleverPushBadgeOnAppIcon()) {
            cleverPush.setIncrementBadge(true);
            cleverPush.setAutoClearBadge(false);
        }

        // A negative maxNotifications leaves the count limit unset here; zero or more is passed
        // through unchanged.
        if(maxNotifications >= 0){
            System.out.println("Cleverpush setMaximumNotificationCount " + maxNotifications);
            cleverPush.setMaximumNotificationCount(maxNotifications);
        }

        cleverPush.init(channelId, (NotificationReceivedListener) result -> {
                    try {
                        final Notification notification = result.getNotification();
                        if (notification != null) {
                            final String url = notification.getUrl();
                            if (url != null && !url.isEmpty()) {
                                // createConfig turns the URL into a command plus a flag. A
                                // PlannedMaintenanceConfig is saved and consumes the push. A
                                // ReloadFirebaseConfig restarts through the current activity. When
                                // the flag is true, no broadcast follows.
                                Pair<IRemoteCommand, Boolean> remoteConfig = MaintenancePresenter.Companion.createConfig(url);
                                final IRemoteCommand command = remoteConfig.component1();
                                final boolean callBroadcast = remoteConfig.component2();

                                if (command instanceof PlannedMaintenanceConfig) {
                                    MaintenancePresenter.Companion.saveConfig((PlannedMaintenanceConfig) command);
                                    return;
                                }
                                if(command instanceof ReloadFirebaseConfig) {
                                    if(cleverPushActivity != null){
                                        cleverPushActivity.restartApp();
                                    }
                                }

                                if (callBroadcast) {
                                    return;
                                }
                            }
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                    // Reached for pushes without a URL, for URLs whose flag is false (including a
                    // reload command), and after exceptions.
                    sendBroadcast(new Intent(CP_NOTIFICATION_RECEIVED));
                },
                result -> {
                    handleNotificationTap(cleverPushActivity, result);
                },
                (subscriptionId)->{
                    onCleverpushSubscribe(onCleverpushSubscribeCallback, cleverPush, configuration, subscriptionId);
                },
                false);

        // Read synchronously; because a missing key counts as allowed, an install that never
        // stored a choice subscribes.
        final boolean subscribeAllowed = getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously(CP_SUBSCRIBE_ALLOWED, true);
        if (subscribeAllowed) {
            cleverPush.subscribe();
        } else {
            cleverPush.unsubscribe();
        }
    }

    /**
     * Filled by handleNotificationTap and then read by MainActivity through
     * maybeOpenPushOrDeepLink; a newer tap overwrites the older data.
     */
    public PushNotificationData pendingNotificationData = null;
    /**
     * Callbacks queued to run after the next reported subscription; they run on the UI thread and
     * the list is then cleared, so each one runs for a single subscription only.
     */
    public List<Runnable> cpSubscribeCallbacks = new LinkedList<>();
    /**
     * A notification tap sets this to false; nothing in this class sets it back to true.
     */
    public boolean isAppReadyForRestartIfNeeded = true;

    private void onCleverpushSubscribe(Runnable onCleverpushSubscribeCallback, CleverPush cleverPush, FlavorConfiguration configuration, String subscriptionId) {
        System.out.println("Cleverpush: onCleverpushSubscribe: " + subscriptionId);
        try{
            // Set before the consent steps, so a later initCleverPush call skips setup even if
            // those steps throw.
            cleverPushInitialized = true;

            // Only under policy 1 is the SDK's tracking consent synced; under other policies it is
            // left as initCleverPush configured it.
            if (configuration.cleverPushConsentPolicy() == 1) {
                final boolean consentSeen = getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously("key_cleverpush_consent_seen", false);
                final TrackingRepository trackingRepository = getComponent().getDataModule().getTrackingRepository();

                if (!consentSeen) {
                    // Solange der Consent noch nicht gesehen wurde, werden die Standardwerte der Schalter übernommen.
                    trackingRepository.setTrackingEnabled(this, "googleAndFirebaseAnalytics", ConfigUtils.getSwitchDefaultValue("googleAndFirebaseAnalytics"));
                    trackingRepository.setTrackingEnabled(this, "cleverpush", ConfigUtils.getSwitchDefaultValue("cleverpush"));
                }

                // The value passed to the SDK comes from the tracking repository, after the switch
                // defaults have been written if the consent screen has not yet been seen.
                boolean trackingEnabledWithConsent = trackingRepository.isTrackingEnabledWithConsent("cleverpush");
                cleverPush.setTrackingConsent(trackingEnabledWithConsent);
            }
            // The direct callback runs before the queued ones, and each queued callback has its
            // own try, so one failure does not stop the others.
            uiHandler.post(() -> {
                try{
                    if (onCleverpushSubscribeCallback != null) {
                        onCleverpushSubscribeCallback.run();
                    }
                    for(Runnable runnable: cpSubscribeCallbacks){
                        try{
                            runnable.run();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    cpSubscribeCallbacks.clear();
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a tapped notification into PushNotificationData and asks the activity from the latest
     * initCleverPush call to open it.
     */
    private void handleNotificationTap(MainActivity context, NotificationOpenedResult result) {
        Log.d("Cleverpush", "handleNotificationTap");

        // Eine Push-Notification wurde geklickt; die App soll vorerst nicht neu gestartet werden.
        getApplication().isAppReadyForRestartIfNeeded = false;

        final Notification notification = result.getNotification();
        if (notification != null) {
            final Map<String, Object> customData = notification.getCustomData();
            // True only when custom data holds the String "true" under isPremium; a Boolean true
            // does not match, because equals compares against a String.
            final boolean isPremium = customData != null && customData.containsKey("isPremium") && "true".equals(customData.get("isPremium"));
            final String pushUrl = notification.getUrl();

            // Starts as the push URL and is replaced only when custom data holds a non-null
            // shareUrl.
            String shareUrl = notification.getUrl();
            String imageUrl = "";

            if (customData != null) {
                if (customData.containsKey("shareUrl")) {
                    Object customShareUrl = customData.get("shareUrl");
                    if (customShareUrl != null) {
                        shareUrl = (String) customShareUrl;
                    }
                }

                // A mediaUrl key that is present but null gives ""; an absent key falls back to
                // the notification's media URL; without any custom data the image stays "".
                if (customData.containsKey("mediaUrl")) {
                    Object customMediaUrl = customData.get("mediaUrl");
                    imageUrl = customMediaUrl != null ? (String) customMediaUrl : "";
                } else {
                    imageUrl = notification.getMediaUrl();
                }
            }
            String articleTitle = notification.getText();

            // Double-slash cleanup runs for any non-empty URL that has an http or https prefix or
            // is longer than 8 characters; for example, "a/b" (3 characters, no scheme) is left
            // unchanged.
            if (shareUrl != null && !shareUrl.isEmpty()
                    && (shareUrl.startsWith("https://") || shareUrl.startsWith("http://") || shareUrl.length() > 8)) {
                shareUrl = LayoutUtils.removeUnwantedDoubleSlashes(shareUrl);
            }

            if (shareUrl != null) {
                // Each configured fragment is removed wherever it occurs, in array order; for
                // example, removing "/x" from "a/x/b" gives "a/b".
                String[] pathsToRemove = FlavorConfigurator.Companion.configuration().shareUrlPathsToRemove();
                for (String pathToRemove : pathsToRemove) {
                    shareUrl = shareUrl.replace(pathToRemove, "");
                }
            }

            // Without a push URL the tap still blocks restarts but opens nothing.
            if (pushUrl != null && !pushUrl.isEmpty()) {
                final String ressortId = "";
                // The one image URL fills both picture fields of the card; the ressort id is
                // always empty for CleverPush taps.
                final ArticleCard articleCard = new ArticleCard(imageUrl, articleTitle, pushUrl, isPremium, shareUrl, imageUrl);
                pendingNotificationData = new PushNotificationData(pushUrl, shareUrl, isPremium, articleTitle, imageUrl, articleCard, NotificationType.CLEVERPUSH, ressortId);
                context.maybeOpenPushOrDeepLink();
            }
        }
    }

    // _________________________________________________________________________
    // application singleton

    public static App getApplication() {
        return instance;
    }

    // _________________________________________________________________________
    // authentication / account management

    public AppAuthController appAuthController;

    public static AppAuthController getAuthController() {
        return instance.appAuthController;
    }

    // _________________________________________________________________________
    // application component

    public static ApplicationComponent getComponent() {
        // Rebuilds the component on demand, for example after
        // removeApplicationComponentForAppRestart has set it to null.
        if (instance.applicationComponent == null) {
            instance.createApplicationComponent();
        }
        if (instance.applicationComponent != null) {
            return instance.applicationComponent;
        }else {
            throw new IllegalStateException("Application must not be NULL");
        }
    }

    /**
     * Builds a component only when none exists, and returns it through getComponent, so repeated
     * calls reuse the same component.
     */
    public ApplicationComponent createApplicationComponent() {
        if (applicationComponent == null) {
            this.applicationComponent = new ApplicationComponent(this);
        }
        return getComponent();
    }


    public void initTracking(Context context) {
        Timber.d("init tracking called.");
        applicationComponent.getDataModule().getTrackingRepository().initializeTracking(context);
    }

    /**
     * Prepares an in-process restart: the next getComponent builds a fresh component, and the next
     * initCleverPush configures the SDK again.
     */
    public static void removeApplicationComponentForAppRestart() {
        instance.cleverPushInitialized = false;
        instance.applicationComponent = null;
    }


    /**
     * Checks only the Wi-Fi network and returns false when the service or the Wi-Fi info is
     * missing, even if another network is connected.
     */
    public static boolean isWifiConnected() {
        final ConnectivityManager connMgr = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo wifiInfo = connMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        if( wifiInfo == null )  {
            return false;
        }
        return wifiInfo.isConnected();
    }


    public static FirebaseDataHolder getFirebaseDataHolder() {
        if (firebaseDataHolder == null) {
            try {
                // The cached JSON is parsed only when it is present, non-empty and not the
                // module's not-found marker; read or parse errors leave the field null, so the
                // next call tries again.
                final String firebaseCachedConfig = getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously(KEY_FIREBASE_CONFIG);

                if (firebaseCachedConfig != null && !firebaseCachedConfig.isEmpty() && !firebaseCachedConfig.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {
                    firebaseDataHolder = new Gson().fromJson(firebaseCachedConfig, FirebaseDataHolder.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return firebaseDataHolder;
    }


    /**
     * Passing null clears only the memory copy; the stored JSON stays, so a later
     * getFirebaseDataHolder loads the previous configuration again.
     */
    public static void setFirebaseDataHolder(FirebaseDataHolder firebaseDataHolder) {
        App.firebaseDataHolder = firebaseDataHolder;
        if (firebaseDataHolder != null) {
            try {
                final Gson gson = new Gson();
                final String jsonString = gson.toJson(firebaseDataHolder);

                // The write is synchronous; when serializing or writing fails, the error is
                // printed and the in-memory value stays set.
                getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously(KEY_FIREBASE_CONFIG, jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
