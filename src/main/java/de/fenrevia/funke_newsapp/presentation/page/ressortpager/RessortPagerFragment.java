/*
 * Hosts the ressort ViewPager and its tab strip, and creates the presenter in onCreate from view
 * models scoped to the activity. The presenter is attached in onStart and detached in onStop.
 * While attached, it calls drawAdapter: the first call builds the adapter and styles the tab
 * strip, and later calls only swap the data and refresh the current page. The page-change listener
 * is registered in onResume, removed in onPause, and reads viewPagerAdapter through its
 * package-private field. onCreateView also opens the splash screen and observes bookmark logins,
 * which lead to the bookmarks screen or a paywall.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTabLayout;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.ui.PagerHorizontalTabStrip;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadPresenter;
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadView;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenanceFragment;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.splash.SplashFragment;
import de.fenrevia.funke_newsapp.util.AppRate;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.List;

import timber.log.Timber;

public class RessortPagerFragment extends BaseFragment implements RessortPagerView {
    public static final String TAG = RessortPagerFragment.class.getName();
    private static final int DEFAULT_LAYOUT_ANIMATION_DURATION= 1000; //delay before checking for a config reload
    private RessortPagerPresenter ressortPagerPresenter;


    private ViewPager viewPager;

    /**
     * Package-private so CustomOnPageChangedListener can read it; null until the first drawAdapter
     * call, so getResortIndexById and scrollToRessort expect that call to have happened.
     */
    RessortPagerAdapter viewPagerAdapter;
    private PagerHorizontalTabStrip tabStrip;
    private MainViewModel mainViewModel;
    private CustomOnPageChangedListener onPageChangedListener;

    public RessortPagerFragment() {
    }

    public static RessortPagerFragment newInstance() {
        return new RessortPagerFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models come from the activity's provider, so they are shared with other
        // fragments of that activity and outlive this fragment's recreation.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class);
        ressortPagerPresenter = new RessortPagerPresenter(mainViewModel, ressortPagerViewModel, App.getComponent().getDataModule().getSharedPreferencesModule());
    }

    public void onDataModuleInitEvent(boolean isInitialised) {
        ressortPagerPresenter.onDatamoduleInitEvent(isInitialised);
    }

    public Integer getResortIndexById(String ressortBundleId) {
        return viewPagerAdapter.getResortIndexById(ressortBundleId);
    }

    /**
     * If the index changes while the listener is registered, setCurrentItem also runs the
     * listener's attach logic; reloadContent then reloads the page only if its fragment exists.
     */
    public void scrollToRessort(int ressortIndex) {
        viewPager.setCurrentItem(ressortIndex);
        viewPagerAdapter.reloadContent(ressortIndex);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_resort_pager, container, false);
                view.setBackgroundColor(getResources().getColor(FlavorConfigurator.Companion.configuration().resortPagerViewBackgroundResource()));


        viewPager = view.findViewById(R.id.ressort_viewpager);
        tabStrip = view.findViewById(R.id.pager_tab_strip);

        // Observed with this view's lifecycle, so the observer goes with the view it was added for.
        mainViewModel.userLoggedInViaBookMark.observe(getViewLifecycleOwner(), bookMarkId -> {
            Timber.d("User Logged in via paywall");
            showBookMarkFragment(bookMarkId);
        });

        // Created for each view but registered only between onResume and onPause.
        onPageChangedListener = new CustomOnPageChangedListener(this, getActivity());
        Timber.d("onCreateView %s", this);
        // The splash screen opens on each view creation, as long as the host activity has not been
        // stopped.
        openSplashScreen();
        return view;
    }

    private void showBookMarkFragment(String bookMarkId) {

        Timber.d("user LoggedIn Through BookMark -> Paywall ");
        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
        // Nothing happens when the settings are missing or the feature is not premium. Otherwise,
        // a subscribed user or one with trial days left opens the bookmarks screen, any other
        // existing user gets the test-phase paywall, and a missing user is only logged.
        if (bookmarkSettings != null && bookmarkSettings.isPremiumFeature()) {

            User currentUser = App.getComponent().getDataModule().getUserRepository().getCurrentUser();

            if (currentUser != null && (currentUser.isSubscribed || currentUser.getDaysUntilTrialEnd() > 0))  {

                DataModule dataModule = App.getComponent().getDataModule();
                if (dataModule != null && dataModule.getTrackingRepository()!=null) {
                    dataModule.getTrackingRepository().trackBookMarkOpened(bookMarkId,true);
                }

                naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
            } else if (currentUser != null && currentUser.getDaysUntilTrialEnd() <= 0) {
                Timber.d("User trial perios is finished.");

                    openTestPhaseAlertScreen();

            } else {
                Timber.d("User is not subscribed. Cannot open BookMark Fragment");
            }
        }
    }
    private void openTestPhaseAlertScreen() {
        Bundle args = new Bundle();
        args.putBoolean("paywall_shown_for_bookmark",true);
        PaywallTestphaseFragment paywallTestphaseFragment = new PaywallTestphaseFragment();
        paywallTestphaseFragment.setArguments(args);
        naActivity().openFragmentBottomInBottomOut(paywallTestphaseFragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("RessortPagerScreen");

        // Paired with the removal in onPause, so page events reach the listener only while this
        // fragment is resumed.
        viewPager.addOnPageChangeListener(onPageChangedListener);

        // Runs DEFAULT_LAYOUT_ANIMATION_DURATION ms later, and checks the config only while the
        // activity is still attached and this pager or MainFragment is on top.
        BaseFragment.Companion.getUiHandler().postDelayed(()->{
            if(getActivity()!=null) {
                Fragment topFragment = naActivity().getTopFragment();
                if (topFragment instanceof RessortPagerFragment || topFragment instanceof MainFragment) {
                    checkForConfigReload();
                }
            }

        }, DEFAULT_LAYOUT_ANIMATION_DURATION);

        // The maintenance check is repeated on every resume; the presenter shows the screen only
        // when a maintenance config is cached.
        ressortPagerPresenter.checkForMaintenance();
    }

    private void checkForConfigReload() {
       // The anonymous view only handles restartApp, forwarding it when the host is a
       // BaseActivity; any exception is printed.
       new ConfigReloadPresenter().attach(new ConfigReloadView() {
           @Override
           public void restartApp() {
               try{
                   FragmentActivity activity = getActivity();
                   if(activity instanceof BaseActivity)
                       ((BaseActivity)activity).restartApp();
               }catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
    }


    @Override
    public void onStart() {
        super.onStart();
        // The presenter uses this fragment as the LifecycleOwner for its observers; detach in
        // onStop removes them, so each start registers them once.
        ressortPagerPresenter.attach(this);
        Timber.d("onStart %s", this);

    }


    @Override
    public void onPause() {
        viewPager.removeOnPageChangeListener(onPageChangedListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        Timber.d("onStop %s", this);
        ressortPagerPresenter.detach();
        super.onStop();
    }


    @Override
    public void setUpTabStyle( FirebaseStyleTabLayout firebaseStyleTabLayout) {
        tabStrip.setStyles( firebaseStyleTabLayout);
    }


    @Override
    public String getViewPagersCurrentItem() {
        int index = viewPager.getCurrentItem();
        // Reads the title from the adapter's data for the selected index.
        return viewPagerAdapter.getDataAtPosition(index).ressortTitle;
    }

    @Override
    public void drawAdapter(List<RessortItemViewModel> ressortItems, boolean isFirstStart) {
        final Resources res = getResources();
        if (isFirstStart) {
            viewPagerAdapter = new RessortPagerAdapter(getChildFragmentManager());
            viewPagerAdapter.setData(ressortItems);
            viewPager.setAdapter(viewPagerAdapter);
            // Keeps up to 20 pages on each side alive. For example, with 30 ressorts and page 0
            // selected, pages 0 to 20 stay created and stay in the adapter's fragment map.
            viewPager.setOffscreenPageLimit(20);
            int pageMarginDp = 4;
            // Converts 4 dp to pixels; at a display density of 2.0 this gives 8 px.
            float pageMarginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    pageMarginDp, res.getDisplayMetrics());
            viewPager.setPageMargin((int) pageMarginPx);
            // Runs the selection logic for page 0 directly, since no page change has happened yet.
            onPageChangedListener.onPageSelected(0);

            tabStrip.setSelectionToCenter(true);
            tabStrip.drawDivider(false);
            tabStrip.drawUnderline(false);
            tabStrip.setTabPaddingLeftRight(12);
            tabStrip.setTextSize(12);
            tabStrip.setViewPager(viewPager);
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            // The index is saved before setData and restored after, so the user stays at the same
            // position, not necessarily on the same ressort, when the list changes.
            int pos = viewPager.getCurrentItem();
            viewPagerAdapter.setData(ressortItems);
            viewPager.setCurrentItem(pos);
            refreshCurrentRessort();
        }
    }

    @Override
    public void maybeShowRatingDialog(ConfigurationManager.AppRatingConfig appRatingConfig) {
        AppRate appRate = new AppRate(appRatingConfig, getContext(),  App.getComponent().getDataModule().getSharedPreferencesModule());
        appRate.checkIntervalAndMaybeShowRatingPopup();

    }

    @Override
    public void showMaintenance() {
       try{
           // Returns early when a maintenance or splash screen is already on top, so repeated
           // calls do not stack screens; opens only when a maintenance config is cached, and any
           // exception is printed.
           Fragment topFragment = naActivity().getTopFragment();
           if(topFragment instanceof MaintenanceFragment || topFragment instanceof SplashFragment)
               return;
           if(MaintenancePresenter.Companion.cachedConfig()!=null)
               naActivity().openFragment(new MaintenanceFragment());
       }catch (Exception e) {
           e.printStackTrace();
       }
    }

    private void refreshCurrentRessort () {
        int index = viewPager.getCurrentItem();
        // Reloads only when the current page's fragment exists.
        if (viewPagerAdapter.getFragmentAtPosition(index) != null) {
            viewPagerAdapter.getFragmentAtPosition(index).reloadIfPossible();
        }
    }

    private void openSplashScreen() {

        // The cast expects a MainActivity host; the splash screen is skipped once the activity has
        // been stopped.
        MainActivity activity = (MainActivity)getActivity();
        if(activity != null && !activity.isOnStopCalled()) {
            naActivity().openFragment(new SplashFragment());
            // A second maintenance check runs 10 s later on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ressortPagerPresenter.checkForMaintenance();
            }, 10000);
        }
    }


}
