/*
 * Runs the splash screen: on attach it fetches the remote configuration on the IO scheduler, turns
 * its splash sponsor settings into a SplashViewModel on the main thread, and passes it to the
 * view's draw with two flags, onboarding due and forced update. preloadStructure, called from
 * outside, preloads the ressort pager and then asks the view to open the next fragment. The
 * fetched data is cached in the presenter, so a reattach does not fetch again.
 * performOnboardingSetup stores the default local edition and subscribes the default push topics
 * before showing the notification settings.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash;

import android.os.Bundle;
import android.util.Log;

import com.cleverpush.ChannelTopic;
import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity;
import de.fenrevia.funke_newsapp.presentation.model.splash.SplashViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadPresenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

class SplashPresenter implements Presenter<SplashView> {

    private SplashView view;

    private final ThreadingModule threadingModule;
    private final FirebaseRepository firebaseRepository;
    private final RessortPagerViewModel ressortPagerViewModel;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final TrackingRepository trackingRepository;


    /**
     * Holds the fetch started in load. It is replaced on each attach because a disposed
     * CompositeDisposable at once disposes anything added to it later.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Result of the last fetch; it outlives detach, and while it is non-null load does nothing.
     */
    private FirebaseDataHolder firebaseData;

    SplashPresenter(ThreadingModule threadingModule, FirebaseRepository firebaseRepository,
                    SharedPreferencesModule sharedPreferencesModule, TrackingRepository trackingRepository, RessortPagerViewModel ressortPagerViewModel) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.trackingRepository = trackingRepository;
        this.ressortPagerViewModel = ressortPagerViewModel;
    }

    @Override
    public void attach(SplashView view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
        load();
    }

    private void load() {
        Log.e("SplashPresenter", "load called");
        // Guards against refetching when the presenter is reattached after a successful load; the
        // cache is set inside map, on the main thread in the same step as onSuccess, so a detach
        // before delivery leaves it unset.
        if (firebaseData != null) {
            Log.e("SplashPresenter", "load - early return");
            // Returning here also skips showProgress and draw, so the view gets no new draw call
            // on such a reattach.
            return;
        }
        view.showProgress();

        // The fetch runs on the IO scheduler, and the map step, including the cache write, runs on
        // the main scheduler; the disposable is added so detach cancels a fetch still in flight.
        compositeDisposable.add(
            firebaseRepository.fetchUpdates()
            .subscribeOn(threadingModule.getIoScheduler())
            .observeOn(threadingModule.getMainScheduler())
            .map(firebaseData -> {
                        this.firebaseData = firebaseData;
                        String splashImage = null;
                        int splashDuration = 0;
                        String splashLink = null;
                        if(firebaseData != null && firebaseData.config != null) {
                            // The config gives seconds and the view model takes milliseconds, e.g.
                            // 3 becomes 3000; with no config the duration stays 0 and image and
                            // link stay null.
                            splashDuration = firebaseData.config.splashDuration * 1000;
                            Timber.d("splashDuration: %s", splashDuration);
                            splashImage = firebaseData.config.splashSponsorImage;
                            splashLink = firebaseData.config.splashSponsorLink;
                        }
                        return new SplashViewModel(splashDuration, splashImage, splashLink);
                    }

            ).subscribe(this::onSuccess, this::onError)
        );

    }

    @Override
    public void detach() {
        // Only the load subscription is cancelled here; a preload started by preloadStructure
        // keeps running and may still call the view.
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(final Clickable clickable) {
        // Only taps on the ad area that carry a tag open an ad; the tag must be a String, or the
        // cast throws.
        if (clickable.id == R.id.click_area_ad && clickable.tag != null) {
            view.openAd((String) clickable.tag);
        }
    }

    private void onSuccess(SplashViewModel splashViewModel) {
        String currentEdition = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        // True only when the stored edition id is the KEY_NOT_FOUND constant; a null id counts as
        // no onboarding.
        boolean showOnboarding = shouldShowOnboarding(currentEdition);
        boolean onboardingSeen = sharedPreferencesModule.getBooleanSynchronously("ONBOARDING_SEEN", false);
        // Runs on every successful or failed load, before either draw call.
        new ConfigReloadPresenter().markConfigReloaded();
        // Example: a first start has ONBOARDING_SEEN false and takes this branch; a later start
        // with the flag set and a stored edition id takes the else branch and checks for a forced
        // update.
        if (!onboardingSeen || showOnboarding) {
            view.draw(splashViewModel, true, false);
            Log.e("SplashPresenter", "draw 1 called");
            // The flag is written as soon as the onboarding draw is issued, so the next start
            // takes the else branch unless the edition id is still KEY_NOT_FOUND.
            sharedPreferencesModule.putBooleanSynchronously("ONBOARDING_SEEN", true);
        } else {
            Log.e("SplashPresenter", "draw 2 called");
            // The onboarding branch always passes false for the update flag, so a forced update is
            // checked only here.
            view.draw(splashViewModel, false, ConfigurationManager.getInstance().checkIfShouldForceUpdate());
        }
    }

    private boolean shouldShowOnboarding(String currentEdition) {
        // contentEquals compares characters, not references; a null id returns false before it is
        // reached.
        return (currentEdition != null && SharedPreferencesModule.KEY_NOT_FOUND.contentEquals(currentEdition));
    }

    /**
     * Logs the error and goes on as after a load without splash data (no ad, the default
     * duration), with the configuration the app has already loaded.
     */
    private void onError(Throwable e) {
        Log.e("SplashPresenter", "onError called");
        Timber.e(e);
        // The zeros and nulls match what map builds when the config is missing, so the view draws
        // the same way in both cases.
        onSuccess(new SplashViewModel(0, null, null));
    }

    /**
     * Both the success and the error of the preload lead to openNextFragment with the arguments
     * passed here; this subscription is not added to compositeDisposable.
     */
    void preloadStructure(SplashViewModel splashViewModel, boolean  showOnboarding, boolean shouldShowUpdateApp) {
        Log.e("SplashPresenter", "preloadStructure called");

        ressortPagerViewModel.preload()
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribe(new MaybeObserver<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean o) {
                        Log.e("SplashPresenter", "preloadStructure onSuccess called");
                        view.openNextFragment(splashViewModel, showOnboarding, shouldShowUpdateApp);
                    }

                    @Override
                    public void onError(Throwable t) {
                        Log.e("SplashPresenter", "preloadStructure onFail called - " + t.getLocalizedMessage());
                        view.openNextFragment(splashViewModel, showOnboarding, shouldShowUpdateApp);
                    }

                    @Override
                    public void onComplete() {
                        Log.e("SplashPresenter", "preloadStructure onComplete called");
                    }
                });

    }

    /**
     * Reads the config through App's static holder and shared preferences module rather than the
     * injected ones, and the topic callback uses view, so the presenter must be attached.
     */
    public void performOnboardingSetup() {
        try {
            // Initialize local edition
            for (FirebaseConfigLocalEdition localEdition : App.getFirebaseDataHolder().config.localEditions) {
                // Every edition flagged as default is written, so if several are flagged, the last
                // one in the list wins.
                if (localEdition.isDefault) {
                    App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("de.ressort.selection" + "PaperSelection".toLowerCase(), localEdition.id);
                    App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("CURRENT_LOCAL_EDITION_ID", localEdition.id);
                    ConfigurationManager.getInstance().setCurrentLocalEdition(localEdition);
                }
            }
            ressortPagerViewModel.reload();

            // Subscribe to the push topics that are checked by default, then show the notification settings
            CleverPush cleverPush = CleverPush.getInstance(App.getApplication());
            cleverPush.getAvailableTopics(topics -> {
                List<String> defaultCheckedTopicIds = new LinkedList<>();
                for (ChannelTopic topic : topics) {
                    // The topics that are checked by default are the ones subscribed.
                    if (!topic.getDefaultUnchecked()) {
                        defaultCheckedTopicIds.add(topic.getId());
                    }
                }
                // An empty list leaves the current subscription topics unchanged, since
                // setSubscriptionTopics is only called with at least one id.
                String[] topicsArray = new String[defaultCheckedTopicIds.size()];
                defaultCheckedTopicIds.toArray(topicsArray);
                if (topicsArray.length > 0) {
                    cleverPush.setSubscriptionTopics(topicsArray);
                }
                // The fragment is opened through the UI handler, so the transaction runs on that
                // handler's thread whatever thread delivered the topics; the current activity must
                // be an NABaseActivity.
                BaseFragment.Companion.getUiHandler().post(() -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "PaperOnboardingSelection");
                    NotificationFragment paperOnboardingSelectionFragment = new NotificationFragment();
                    paperOnboardingSelectionFragment.setArguments(bundle);
                    ((NABaseActivity) view.getCurrentActivity()).openFragmentBottomTopInBottomOut(paperOnboardingSelectionFragment);
                });
            });

        } catch (Exception e) {
            // An exception in the edition loop, such as a missing config, skips the reload and the
            // topic setup; it is only logged here.
            Timber.e(e);
        }
    }

}
