/*
 * Drives the app's main screen. Startup waits for the remote configuration through
 * ConfigurationManager, then resolves the stored local edition against the loaded list, picks the
 * first fragment, connects to Google Play Billing, tracks monthly use, wires the login banner and
 * checks for a dynamic link. Billing results flow from onBillingSetupFinished or
 * onPurchasesUpdated through handlePurchase into the ConfigurationManager singleton, which holds
 * the purchase list and subscription flag for other screens. A consent callback is parked in a
 * field and runs exactly once, either when the consent flow reports NotOpened or on the next
 * onResume.
 */
package de.fenrevia.funke_newsapp.presentation.page.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSuperItem;
import de.fenrevia.funke_newsapp.flavor.CMPResult;
import de.fenrevia.funke_newsapp.flavor.ConsentManagement;
import de.fenrevia.funke_newsapp.iap.DialogBanner;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.MauTracker;
import de.fenrevia.funke_newsapp.util.NetUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Das Layout dieses Activities blendet Fehler-Meldungen und den Login-Status ein.
 * Es startet das MainFragment und verwaltet ein paar Hintergrunddinge wie Push, Deep Links und In-App-Käufe
 */
public class MainActivity extends BaseActivity implements PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener, LifecycleObserver {

	/**
	 * Preference key under which onStop stores the wall-clock time in milliseconds; it is public
	 * so other classes can read the value.
	 */
	public static final String BACKGROUND_TIMESTAMP_KEY = "backgroundTimestampKey";
	/**
	 * Preference key holding the JSON of the (token, purchase time) pair from the first in-app
	 * purchase that was last synced.
	 */
	private static final String PURCHASE_TOKEN = "purchaseToken";
	private CompositeDisposable compositeDisposable;

	/**
	 * True from onStop until the next onStart; other code reads it through isOnStopCalled.
	 */
	private boolean onStopCalled = false;

	/**
	 * Pending consent action. It is run at most once and then set back to null, either by the
	 * consent result or by onResume.
	 */
	private Runnable consentCallback = null;

	/**
	 * Last link found by checkFirebaseDynamicLink. getFirebaseDeepLink hands it out once and then
	 * clears it.
	 */
	private Uri firebaseDeepLink = null;

	private RelativeLayout loginStatusMessageContainer;

	/**
	 * The handler and runnable below auto-hide the login banner. The runnable is kept in a field
	 * so that a manual close can cancel the timed hide.
	 */
	private Handler loginStatusContainerHandler;
	private TextView loginStatusMessageText;
	private ImageView loginStatusMessageCloseArea;
	private Runnable loginStatusContainerRunnable;
	private FrameLayout fullScreenVideoFrameContainer;

	private MainViewModel mainViewModel;

	private BillingClient billingClient;
	private ConfigurationManager configurationManager;
    /**
     * Set true by an unexpired day pass or by any subscription the query returns; the subscription
     * query passes it on to setUserActiveSubscription.
     */
    private boolean userAllowedToSeeConsumable = false;
	private RelativeLayout firebaseLoadErrorContainer;
	Button retryButton;

	/**
	 * Only builds views and registers the ready and error callbacks here; the rest of startup is
	 * deferred to onFirebaseReady.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		LayoutUtils.setStatusBarColor(getResources().getColor(R.color.brandColor), this);

		loginStatusMessageContainer = findViewById(R.id.login_status_container);
		firebaseLoadErrorContainer = findViewById(R.id.firebase_error_container);
		retryButton = firebaseLoadErrorContainer.findViewById(R.id.retry_button);
		TextView errorMessage = firebaseLoadErrorContainer.findViewById(R.id.error_message);
		loginStatusMessageText = loginStatusMessageContainer.findViewById(R.id.login_status_message_text);
		loginStatusMessageCloseArea = loginStatusMessageContainer.findViewById(R.id.login_status_message_container_close);
		fullScreenVideoFrameContainer = findViewById(R.id.fullScreenVideoFrameContainer);

		// The no-argument Handler binds to the looper of the calling thread, which is the main
		// thread here, so the delayed hide runs on the UI thread.
		loginStatusContainerHandler = new Handler();
		compositeDisposable = new CompositeDisposable();
		configurationManager = ConfigurationManager.getInstance();

		mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Dependency Injection
		App.getApplication().createApplicationComponent();
		// Registers callbacks for the configuration load; onFirebaseReady runs on success and
		// onFirebaseLoadError on failure.
		configurationManager.attach(this::onFirebaseReady, this::onFirebaseLoadError);

		retryButton.setText(getResources().getString(R.string.error_retry_button));
		errorMessage.setText(getResources().getString(R.string.error_text));

		// Retries only when the network is available. The button is disabled so repeated taps
		// cannot attach again, and onFirebaseLoadError enables it again.
		retryButton.setOnClickListener((View v) -> {
			boolean isNetworkAvailable = NetUtils.isNetworkAvailable(getApplicationContext());

			if (isNetworkAvailable) {
				v.setEnabled(false);
				firebaseLoadErrorContainer.setVisibility(View.GONE);
				configurationManager.attach(this::onFirebaseReady, this::onFirebaseLoadError);
			} else {
				// A Snackbar needs a view to anchor to; if the container is not found, no message
				// is shown and the error screen stays as it is.
				View rootView = this.findViewById(R.id.container);
				if (rootView!=null) {
					String errorMsg = getString(R.string.firebase_remote_config_load_error);
					Snackbar.make(rootView, errorMsg, Snackbar.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows the error screen and makes retry usable again after a failed load.
	 */
	private void onFirebaseLoadError() {
		firebaseLoadErrorContainer.setVisibility(View.VISIBLE);
		retryButton.setEnabled(true);
	}

	/**
	 * Restores the chosen edition before anything else starts, so later steps see the right
	 * current edition.
	 */
	private void onFirebaseReady() {
		firebaseLoadErrorContainer.setVisibility(View.GONE);
		// Get current editionId.
		SharedPreferencesModule preferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
		// Holds SharedPreferencesModule.KEY_NOT_FOUND when no edition has been chosen yet.
		String localEditionId = preferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");

		// Check local edition id in loaded editions.
		List<FirebaseConfigLocalEdition> editions = App.getFirebaseDataHolder().config.localEditions;
		// A config without an edition list has no edition to find.
		if (editions == null) {
			editions = new ArrayList<>();
		}
		// Case-sensitive match; the first edition whose id equals the stored id becomes the
		// current edition.
		for (FirebaseConfigLocalEdition edition : editions) {
			if (edition.id.contentEquals(localEditionId)) {
				ConfigurationManager.getInstance().setCurrentLocalEdition(edition);
				break;
			}
		}

		// Only a stored id that matches no edition, ignoring case, triggers the fallback to the
		// default edition.
		if (!localEditionId.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {
			// do the following if an edition id has been chosen (shared preference available)
			boolean found = false;
			for (FirebaseConfigLocalEdition edition : editions) {
				if (edition.id.equalsIgnoreCase(localEditionId)) {
					found = true;
					break;
				}
			}

			if (!found) {
				// If edition is not in loaded edition list, choose default edition.
				System.out.println("Trigger default local edition selection");
				// The first edition flagged isDefault wins and is stored under both preference
				// keys; if none is flagged, nothing changes.
				for (FirebaseConfigLocalEdition firebaseDataEdition : editions) {
					if (firebaseDataEdition.isDefault) {
						ConfigurationManager.getInstance().setCurrentLocalEdition(firebaseDataEdition);
						preferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", firebaseDataEdition.id);
						preferencesModule.putStringSynchronously("de.ressort.selection" + "PaperSelection".toLowerCase(), firebaseDataEdition.id);
						break;
					}
				}
			}
		}

		// Fragment selection comes first; billing, tracking, the banner observer, push setup and
		// the link check follow in this order.
		decideWhichFragmentShouldStart();
		launchPurchaseQuery();
		maybeTrackMAU();
		prepareLoginStatusContainer();
		App.getApplication().initCleverPush(this, () -> { });
		checkFirebaseDynamicLink();
	}

	/**
	 * The close area hides the banner at once, and every refreshUserSettings value shows a new
	 * banner.
	 */
	private void prepareLoginStatusContainer() {
		loginStatusMessageCloseArea.setOnClickListener(view -> hideLoginStatusContainerWithAnimation());
		mainViewModel.refreshUserSettings.observe(this, this::loginStatusNotification);
	}

	/**
	 * true means a login. The token is synced only when shouldSyncPurchaseToken reports a change,
	 * and a logout never syncs.
	 */
	private void loginStatusNotification(Boolean loginStatus) {
		if(loginStatus && shouldSyncPurchaseToken()) {
			App.getComponent().getDataModule().getUserRepository().syncPurchaseTokenIfExists();
		}

		ConfigurationManager.LoginConfig loginConfig = ConfigurationManager.createLoginConfigModel();
		showMessage(loginStatus ? loginConfig.getLoginSuccessfulText() : loginConfig.getLogoutSuccessfulText(), loginConfig.getLoginStatusContainerStyle());
	}

	/**
	 * Compares the first in-app purchase with the stored pair. With none, it drops the stored pair
	 * and returns false. With a stored ("t1", 100) and a current ("t1", 100), it returns false.
	 * With a current ("t2", 200), it stores that pair and returns true.
	 */
	private boolean shouldSyncPurchaseToken() {
		SharedPreferencesModule preferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
		// A TypeToken keeps the generic Pair type that erasure would lose, so Gson can read and
		// write the pair.
		Type type = new TypeToken<Pair<String, Long>>() {}.getType();
		String json = preferencesModule.getStringSynchronously(PURCHASE_TOKEN);
		// A preference equal to that literal marker is treated as no stored pair.
		Pair<String, Long> prevPurchaseToken = json.equals("shared.preferences.keyNotFound") ? null : new Gson().fromJson(json, type);
		List<Purchase> inAppPurchases = ConfigurationManager.getInstance().getUserInAppPurchaseList();
		if (inAppPurchases == null || inAppPurchases.isEmpty()) {
			if(prevPurchaseToken != null) {
				preferencesModule.removeSynchronously(PURCHASE_TOKEN);
			}
			return false;
		} else {
			// Only the first purchase in the list is compared; Pair.equals checks both the token
			// and the time.
			Pair<String, Long> currPurchaseToken = new Pair<String, Long>(inAppPurchases.get(0).getPurchaseToken(), inAppPurchases.get(0).getPurchaseTime());
			if (currPurchaseToken.equals(prevPurchaseToken)) {
				return false;
			} else {
				preferencesModule.putStringSynchronously(PURCHASE_TOKEN, new Gson().toJson(currPurchaseToken, type));
				return true;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on each start, so isOnStopCalled reports only a stop that has not yet been
		// followed by a restart.
		onStopCalled = false;
	}

	@Override
	protected void onStop() {
		// The disposable is disposed and the timestamp saved before super.onStop, and the flag is
		// set only afterwards.
		compositeDisposable.dispose();
		saveTimestampBeforeAppGoesToBackground();
		onStopCalled = true;
		super.onStop();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this intent, so the dynamic-link check
		// reads the new link and not the launch intent.
		super.onNewIntent(intent);
		setIntent(intent);
		maybeOpenPushOrDeepLink();
		checkFirebaseDynamicLink();
	}

	/**
	 * Purchases from a live billing flow; they are handled with isHandleLive true so that a
	 * success broadcast goes out. A non-OK code or a null list is ignored.
	 */
	@Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, true);
            }
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * Decides access once billing is connected: an unexpired day pass grants it directly,
     * otherwise the stale day pass is consumed and subscriptions are queried.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Check if DayPassPurchaseTime was less than 24 hours, from Shared Preferences where
            // DayPassPurchaseTime is set when purchasing is successful. If it is, dont check if the user has valid subscription
            SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
            // Defaults to 0 when no day pass was ever bought. 0 + 86,400,000 is long past, so the
            // subscription path runs.
            long currentDayPassTimeStamp = prefs.getLongSynchronously("DayPassPurchaseTime", 0L);
            // 86,400,000 ms is 24 hours. For example, a purchase at 1,000,000 expires at
            // 87,400,000, so a check at 50,000,000 still grants access.
            long dayPassSubscriptionExpireTime = currentDayPassTimeStamp + 86400000;
            long currentTimeStamp = System.currentTimeMillis();

            if (dayPassSubscriptionExpireTime > currentTimeStamp) {
                userAllowedToSeeConsumable = true;
            } else {
                // If day pass is expired, consume a remaining day pass purchase and
                // query the active subscriptions
                checkIfDayPassExistAndConsumeIt();

                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                // Any returned subscription grants access. Unacknowledged ones are acknowledged,
                // and the list, its titles and the flag are published to ConfigurationManager.
                billingClient.queryPurchasesAsync(queryPurchasesParams, (res, list) -> {
                    if (list.size() > 0) {
                        userAllowedToSeeConsumable = true;
                    }

                    acknowledgePurchases(list);
					configurationManager.setUserInAppPurchasesList(list, mainViewModel.getPurchasesTitleName(list));
					configurationManager.setUserActiveSubscription(userAllowedToSeeConsumable);

                });
            }
        } else {
			// On a failed setup, the purchase list is cleared and the subscription flag is set
			// false, so no access stays granted.
			Timber.e("onBilling Setup Finished %s", billingResult.getDebugMessage());
			configurationManager.setUserInAppPurchasesList(null, null);
			configurationManager.setUserActiveSubscription(false);
		}
    }

    /**
     * Nothing reconnects here; the client is only built and connected again when
     * launchPurchaseQuery runs.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Written synchronously, so the value is stored before the activity finishes stopping.
     */
    private void saveTimestampBeforeAppGoesToBackground() {
		App.getComponent().getDataModule().getSharedPreferencesModule().putLongSynchronously(BACKGROUND_TIMESTAMP_KEY, System.currentTimeMillis());
	}

	/**
	 * Online, the data module is initialised and its result passed on with keepCurrentFragment
	 * false. Offline, only the component is created and the no-connection fragment is opened.
	 */
	private void decideWhichFragmentShouldStart() {
		// If there is no network connection open the no connection fragment (but still with dependency injection
		// working)
		if (NetUtils.isNetworkAvailable(this)) {
			boolean isInitialisationCompleted = App.getApplication().createApplicationComponent().getDataModule().init();
			onDataModuleInitializedEvent(isInitialisationCompleted, false);
		} else {
			App.getApplication().createApplicationComponent();
			openNoConnectionFragment(KICKER);
		}
	}

	/**
	 * Public so other code can report an init result. The RessortPagerFragment nested in
	 * MainFragment, both found by their class-name tags, is told first; then the matching load
	 * path runs.
	 */
	public void onDataModuleInitializedEvent(boolean isInitialised, boolean keepCurrentFragment) {
		Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
		if (mainFragment instanceof MainFragment) {
			Fragment ressortPagerFragment = ((MainFragment) mainFragment).getChildFragmentManager().findFragmentByTag(RessortPagerFragment.class.getName());
			if (ressortPagerFragment != null) {
				((RessortPagerFragment) ressortPagerFragment).onDataModuleInitEvent(isInitialised);
			}
		}
		if (isInitialised) {
			loadWithLocalEdition(keepCurrentFragment);
		} else {
			Timber.v("Not initiated");
			loadWithNoLocalEdition();
		}
	}

	private void loadWithNoLocalEdition() {
		openMainFragment();
	}

	private void loadWithLocalEdition(boolean keepCurrentFragment) {

		// Posting true to refreshUserSettings after the user loads shows the login banner through
		// the observer set in prepareLoginStatusContainer.
		App.getAuthController().loadCurrentUser(() -> mainViewModel.refreshUserSettings.postValue(true));

		// With no fragment on top, MainFragment is opened. Otherwise the stack is popped back to
		// MainFragment unless the caller asked to keep the current fragment.
		if (getTopFragment() == null) {
			Log.e("SplashFragment", "Opening main fragment");
			openMainFragment();
		} else {
			if (!keepCurrentFragment) {
				Log.e("SplashFragment", "popping main fragment");
				popToFragment(MainFragment.class.getName());
				// The ready signal is posted only when a configuration is loaded.
				if(App.getFirebaseDataHolder() != null && App.getFirebaseDataHolder().config != null) {
					mainViewModel.оnAppReady.postValue(true);
				}
			}
		}
		maybeOpenPushOrDeepLink();
	}

	/**
	 * Opens the GDPR consent management if the consent has not been seen yet
	 *
	 * @param consentCallback callback which will be called after consent gives result
	 */
	public void checkConsentManager(Runnable consentCallback) {
		// If consent was already seen, the callback runs at once. Otherwise it is parked, the
		// consent screen is opened, and the callback runs directly only when the result is
		// NotOpened.
		boolean gdprConsentSeen = ConfigurationManager.getInstance().isGdprConsentSeen();
		Timber.v("checkConsentManager gdprConsentSeen=%s", gdprConsentSeen);
		if (gdprConsentSeen) {
			consentCallback.run();
			return;
		}
		boolean isAppReset = ConfigurationManager.getInstance().isAppReset();
		this.consentCallback = consentCallback;
		// After an app reset, the reset flag is cleared and consent is marked seen only once a
		// result arrives. The other path marks it seen before opening.
		if (isAppReset) {
			ConfigurationManager.getInstance().setAppReset(false);
			App.getComponent().getDataModule().getConsentManagement().createInstance(this, (result) -> {
				ConfigurationManager.getInstance().setGdprConsentSeen(true);
				if (result == CMPResult.NotOpened) {
					if (this.consentCallback != null) {
						this.consentCallback.run();
						this.consentCallback = null;
					}
				}
			});
		} else {
			ConsentManagement consentManagement = App.getComponent().getDataModule().getConsentManagement();
			ConfigurationManager.getInstance().setGdprConsentSeen(true);
			consentManagement.createInstance(this, (type) -> {
				// As above: a closed consent screen leaves the callback to onResume.
				if (type == CMPResult.NotOpened && this.consentCallback != null) {
					this.consentCallback.run();
					this.consentCallback = null;
				}
			});
		}
		// Tracking is initialised on both paths that open consent, but not when consent was
		// already seen.
		App.getApplication().initTracking(this);
	}

	/**
	 * Lets callers drop a parked callback so that neither the consent result nor onResume runs it.
	 */
	public void cleanConsentCallback() {
		this.consentCallback = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the consent screen closes, the activity resumes and runs the parked callback here,
		// once.
		if (this.consentCallback != null) {
			this.consentCallback.run();
			this.consentCallback = null;
		}
	}

	/**
	 * The system bars are hidden before the view is added. hideFullScreenVideoView reverses this
	 * and removes every child of the container.
	 */
	public void showFullScreenVideoView(View videoView) {
		hideSystemBars();
		fullScreenVideoFrameContainer.setVisibility(View.VISIBLE);
		fullScreenVideoFrameContainer.addView(videoView);
	}

	public void hideFullScreenVideoView() {
		showSystemBars();
		fullScreenVideoFrameContainer.setVisibility(View.GONE);
		fullScreenVideoFrameContainer.removeAllViews();
	}

	private void showSystemBars() {
		WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
		// Without an insets controller for the decor view, the bars are left unchanged.
		if (windowInsetsController == null) {
			return;
		}
		windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
	}

	private void hideSystemBars() {
		WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
		if (windowInsetsController == null) {
			return;
		}
		// Bars swiped in while hidden show only for a moment and then hide again.
		windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		// Hide both the status bar and the navigation bar
		windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
	}

	private void maybeTrackMAU() {
		// Uses the appId from the loaded configuration, so it must run after the configuration is
		// ready.
		new MauTracker().trackMauLocal(App.getFirebaseDataHolder().config.appId, App.getComponent().getDataModule().getSharedPreferencesModule());
	}

	/**
	 * Builds a new client each time it is called. Setting this as the listener routes live
	 * purchases to onPurchasesUpdated, and startConnection reports back to onBillingSetupFinished.
	 */
	private void launchPurchaseQuery() {
        billingClient = BillingClient.newBuilder(App.getApplication().getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        getBillingClient().startConnection(this);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Consumes only the first in-app purchase, which frees the day pass to be bought again. The
     * consume result is ignored.
     */
    private void checkIfDayPassExistAndConsumeIt() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        getBillingClient().queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (!list.isEmpty()) {
                    Purchase purchase = list.get(0);

                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    getBillingClient().consumeAsync(consumeParams, (billingResult1, s) -> { });
                }
            }
        });
    }

    /**
     * Only unacknowledged purchases go through handlePurchase, with isHandleLive false, so no
     * success broadcast is sent for them.
     */
    private void acknowledgePurchases(List<Purchase> purchases) {
        // Go through all purchases and acknowledge new purchases.
        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    handlePurchase(purchase, false);
                }
            }
        }
    }

    /**
     * Every non-empty SKU is tracked whatever the purchase state. Only purchased, unacknowledged
     * items are acknowledged, re-query subscriptions and show the banner; a pending purchase is
     * just logged.
     */
    private void handlePurchase(Purchase purchase, boolean isHandleLive) {
        ArrayList<String> skus = purchase.getSkus();

        for (String sku : skus) {
            if (!sku.isEmpty()){
                App.getComponent().getDataModule().getTrackingRepository().trackInAppPurchase(sku);
            }
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, this);

                for (String sku : skus) {
                    // A day-pass SKU records the purchase time that onBillingSetupFinished later
                    // checks against the 24-hour window.
                    if (!sku.isEmpty() && sku.equals(App.getFirebaseDataHolder().config.dayPassIdentifier)) {
                        long currentDayTime = System.currentTimeMillis();
                        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
                        prefs.putLongSynchronously("DayPassPurchaseTime", currentDayTime);
                    }
                }

				QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS)
						.build();

				// A completed purchase marks the subscription active even when the re-query
				// returns no subscriptions.
				billingClient.queryPurchasesAsync(queryPurchasesParams, (res, list) -> {
					configurationManager.setUserInAppPurchasesList(list, mainViewModel.getPurchasesTitleName(list));
					configurationManager.setUserActiveSubscription(true);

					if (isHandleLive)
						sendBroadcast(new Intent("purchase_success_received"));

					DialogBanner.Companion.showBanner(getSupportFragmentManager());
				});
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Timber.d("PURCHASE STATE IS PENDING.");
        }
    }

	/**
	 * Tints the status bar to the banner background, then slides the banner in.
	 */
	private void showMessage(String message, FirebaseStyleSuperItem styleItem) {
		LayoutUtils.setStatusBarColor(LayoutUtils.parseColor(styleItem.backgroundColor), this);
		Animation enterAnimation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_in);
		loginStatusMessageText.setText(message);

		ConfigUtils.setFirebaseItemStyle(loginStatusMessageText, styleItem.title);
		loginStatusMessageContainer.setBackgroundColor(LayoutUtils.parseColor(styleItem.backgroundColor));
		loginStatusMessageContainer.setVisibility(View.VISIBLE);
		loginStatusMessageContainer.startAnimation(enterAnimation);

		loginStatusContainerRunnable = this::hideLoginStatusContainerWithAnimation;
		// The banner hides itself after 5000 ms, which is 5 seconds, unless it is closed first.
		loginStatusContainerHandler.postDelayed(loginStatusContainerRunnable, 5000);
	}

	private void hideLoginStatusContainerWithAnimation() {
		// Cancelling the pending hide first means a manual close is not followed by a second exit
		// animation.
		loginStatusContainerHandler.removeCallbacks(loginStatusContainerRunnable);
		Animation exitAnimation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_out);
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				loginStatusMessageContainer.setVisibility(View.GONE);
				// Restores the default status-bar colour once the banner is gone.
				LayoutUtils.setStatusBarColor(MainActivity.this);
			}

			@Override public void onAnimationRepeat(Animation animation) {}
		});
		loginStatusMessageContainer.startAnimation(exitAnimation);
	}

	public boolean isOnStopCalled() {
		return onStopCalled;
	}

	/**
	 * Resolves a dynamic link from the current intent. On success the link is stored and null is
	 * posted as a signal; observers then fetch the link through getFirebaseDeepLink.
	 */
	private void checkFirebaseDynamicLink() {
		Timber.d("Firebase Deep Link check started.");

		FirebaseDynamicLinks.getInstance()
			.getDynamicLink(getIntent())
			.addOnSuccessListener((pendingDynamicLinkData) -> {
				if (pendingDynamicLinkData != null) {
					this.firebaseDeepLink = pendingDynamicLinkData.getLink();
				}
				// A link stored earlier and not yet read is signalled again, even when this intent
				// carries none.
				if (this.firebaseDeepLink != null) {
					Timber.d("Firebase Deep Link Received: %s", this.firebaseDeepLink.toString());
					mainViewModel.onFirebaseLinkLiveData.postValue(null);
				} else {
					Timber.d("Firebase Deep Link not found.");
				}
			})
			.addOnFailureListener(Throwable::printStackTrace)
			.addOnCompleteListener((result) -> {
				Timber.d("Firebase Deep Link check completed.");
			});
	}


	/**
	 * Read-once: the stored link is returned and cleared, so a second call returns null until a
	 * new link arrives.
	 */
	public Uri getFirebaseDeepLink() {
		Uri firebaseDeepLink = this.firebaseDeepLink;
		this.firebaseDeepLink = null;
		return firebaseDeepLink;
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
