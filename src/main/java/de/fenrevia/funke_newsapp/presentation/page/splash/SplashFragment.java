/*
 * Shows the splash screen with an optional sponsor image and a progress bar, then moves on to the
 * app update screen, onboarding or the main screen. A SplashPresenter built in onCreate from the
 * app component is attached in onStart and detached in onStop. Through draw it gets the sponsor ad
 * shown and is asked to preload structure with the same flags, and through openNextFragment the
 * next screen is chosen. Navigation waits for the splash duration, runs the consent check through
 * MainActivity, and polls until remote config is present before announcing that the app is ready.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.splash.SplashViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.updateapp.UpdateAppFragment;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.ImageHelper;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import kotlin.Pair;

import timber.log.Timber;

/**
 * Displays a nice splash screen.
 */
public class SplashFragment extends BaseFragment implements SplashView, View.OnClickListener {

    private SplashPresenter presenter;

    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private ImageView clickAreaAd;
    private ImageView splashLogo;

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Taken from the activity's ViewModelProvider, so the presenter shares this instance with
        // other fragments of the same activity.
        RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class);

        ApplicationComponent appCompo = App.getComponent();
        DataModule dataModule = appCompo.getDataModule();
        presenter = new SplashPresenter(
                appCompo.getThreadingModule(),  // ThreadingModule

                dataModule.getFirebaseRepository(), // FirebaseRepository
                dataModule.getSharedPreferencesModule(), // SharedPreferencesModule
                dataModule.getTrackingRepository(), // TrackingRepository
                ressortPagerViewModel // RessortPagerViewModel
        );

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.fragment_splash, pContainer, false);
        progressLayout = view.findViewById(R.id.progress_layout);
        progressBar = view.findViewById(R.id.progressbar);
        clickAreaAd = view.findViewById(R.id.click_area_ad);
        splashLogo = view.findViewById(R.id.splash_logo);

        // The bar gets the primary colour at creation; showProgress later applies the default
        // progress colour.
        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary);

        resizeLogoIfNeeded();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("SplashScreen");
        clickAreaAd.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        clickAreaAd.setOnClickListener(null);
    }

    @Override
    public void onStop() {
        // The status bar is reset to white before leaving, and the presenter is detached before
        // the superclass stop runs.
        LayoutUtils.setStatusBarColor(getResources().getColor(R.color.white), getActivity());
        presenter.detach();
        super.onStop();
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        LayoutUtils.setProgressColor(progressBar);
    }

    @Override
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View pView) {
        presenter.onClick(new Clickable(pView.getId(), pView.getTag()));
    }


    @Override
    public void draw(SplashViewModel pSplashViewModel, boolean pForceOnboarding, boolean needAppUpdate) {
        // The ad is loaded only when a sponsor image exists; preloading runs either way, including
        // for a null model.
        if (null != pSplashViewModel && null != pSplashViewModel.splashSponsorImage) {
            loadAd(pSplashViewModel);
        }
        Log.e("SplashFragment", "draw called");
        presenter.preloadStructure(pSplashViewModel, pForceOnboarding, needAppUpdate);
    }

    @Override
    public void openAd(String pUrl) {
        // Opens the sponsor link in whatever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no app does.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(pUrl));
        startActivity(browserIntent);
    }

    @Override
    public FragmentActivity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public void openNextFragment(SplashViewModel pSplashViewModel, boolean pForceOnboarding, boolean needAppUpdate) {
        // An update need takes precedence over both onboarding and the main screen.
        if (needAppUpdate) {
            openUpdateAppFragment(pSplashViewModel, pForceOnboarding);
        } else {
            Log.e("SplashFragment", "openNextFragment called");
            openResortPagerOrOnboarding(pSplashViewModel, pForceOnboarding);
        }
    }

    @Override
    public void showError(Throwable pThrowable) {
        pThrowable.printStackTrace();
    }

    public void checkConsentManager(Runnable pOnCallback) {
        // Outside MainActivity the consent check is skipped and the callback never runs.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).checkConsentManager(pOnCallback);
        }
    }

    private void loadAd(SplashViewModel pSplashViewModel) {
        // The link is kept in the tag so a click passes it to the presenter inside the Clickable;
        // without a link the tag stays as it was.
        if (null != pSplashViewModel.splashSponsorLink) {
            clickAreaAd.setTag(pSplashViewModel.splashSponsorLink);
        }
        ImageHelper.setImage(clickAreaAd, pSplashViewModel.splashSponsorImage);
    }

    //--------------------------------------------------------------------------------------
    //local
    //--------------------------------------------------------------------------------------

    private void handleConsentScreenClosedOnboarding(MainActivity pActivity) {
        Timber.d("onConsentScreenClosed");
        try {
            // Setup runs only while the activity is resumed; the consent callback is cleared first
            // so it does not fire again, and tracking is started before onboarding begins.
            if (naActivity().isActivityResumed()) {
                pActivity.cleanConsentCallback();
                App.getApplication().initTracking(getContext());
                presenter.performOnboardingSetup();
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    private void openResortPagerOrOnboarding(SplashViewModel splashViewModel, boolean pForceOnboarding) {
        Log.e("SplashFragment", "openResortPagerOrOnboarding called");
        // Delay by the configured splash duration, 220 ms by default
        int splashDuration = splashViewModel == null || splashViewModel.splashDuration == 0 ? 220 : splashViewModel.splashDuration;
        // The no-argument Handler posts to the calling thread's looper, and the body runs after
        // the delay, when the fragment may already be detached, hence the activity null check.
        new Handler().postDelayed(() -> {
            final MainActivity activity = (MainActivity) getActivity();

            if (activity != null) {
                hideProgress();
                MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
                // Readiness polling starts on both the onboarding and the main-screen path.
                checkIfReadyForPush(mainViewModel);
                if (pForceOnboarding) {
                    // Forced onboarding waits for the consent screen to close before setting up
                    // onboarding.
                    checkConsentManager(() -> handleConsentScreenClosedOnboarding(activity));
                } else {
                    checkConsentManager(() -> {/*do nothing*/});
                    // Otherwise the back stack is popped to the main fragment, a rating dialog is
                    // requested, and any pending push or deep link is opened.
                    naActivity().popToFragment(MainFragment.class.getName());
                    mainViewModel.maybeShowRatingDialogLiveData.postValue(true);
                    MainActivity currentActivity = (MainActivity) getActivity();
                    if (currentActivity != null) {
                        currentActivity.maybeOpenPushOrDeepLink();
                    }
                }
            }
        }, splashDuration);
    }

    /**
     * Checks if the app is ready for maybe opening pushLink.
     *
     * @param pMainViewModel view model that is notified once the config is loaded
     */
    private void checkIfReadyForPush(MainViewModel pMainViewModel) {
        // Until remote config is loaded it re-checks every 500 ms on the UI handler; once the
        // config is there the main view model is told the app is ready.
        if (App.getFirebaseDataHolder() == null
                || App.getFirebaseDataHolder().config == null) {
            BaseFragment.Companion.getUiHandler().postDelayed(() -> checkIfReadyForPush(pMainViewModel), 500L);
        } else {
            pMainViewModel.оnAppReady.postValue(true);
        }
    }

    private void openUpdateAppFragment(SplashViewModel pSplashViewModel, boolean pForceOnboarding) {
        // The update screen slides in only while the splash is still on top; if another screen
        // already covers it, navigation continues as if no update were needed.
        if (naActivity().getTopFragment() instanceof SplashFragment) {
            naActivity().openFragmentBottomInBottomOut(new UpdateAppFragment());
        } else {
            Log.e("SplashFragment", "openResortPagerOrOnboarding called");
            openResortPagerOrOnboarding(pSplashViewModel, pForceOnboarding);
        }
    }

    private void resizeLogoIfNeeded() {
        Pair<Integer, Integer> logoSize = FlavorConfigurator.Companion.configuration().splashScreenCustomLogoSize();
        // The flavor gives the logo size in dp, which is converted to pixels; without a size the
        // layout's own dimensions stay.
        if (logoSize != null) {
            ViewGroup.LayoutParams params = splashLogo.getLayoutParams();

            params.width = LayoutUtils.dpToPx(logoSize.getFirst());
            params.height = LayoutUtils.dpToPx(logoSize.getSecond());

            splashLogo.setLayoutParams(params);
        }
    }
}
