/*
 * Connects RessortPagerView to MainViewModel and RessortPagerViewModel. attach registers LiveData
 * observers with the view as lifecycle owner and starts ressort loading once the data module
 * reports it is initialised; detach removes those observers and disposes subscriptions. Ressort
 * lists from topMenuLiveData go to drawAdapter together with isFirstStart, which stays true until
 * the first successful draw. A page refresh result other than the received state becomes a reload
 * request for the current ressort title.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter;
import de.fenrevia.funke_newsapp.util.LogUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class RessortPagerPresenter implements Presenter<RessortPagerView> {


    private final RessortPagerViewModel ressortPagerViewModel;
    private final MainViewModel mainViewModel;
    private RessortPagerView view;
    private CompositeDisposable compositeDisposable;
    private List<RessortItemViewModel> ressortItemViewModelList;
    /**
     * Cleared only after a draw succeeds, so a draw that throws leaves it true and the next list
     * retries the full setup.
     */
    private boolean isFirstStart = true;
    private LifecycleOwner lifecycleOwner;
    private final SharedPreferencesModule sharedPreferencesModule;


    RessortPagerPresenter(MainViewModel mainViewModel, RessortPagerViewModel ressortPagerViewModel, SharedPreferencesModule sharedPreferencesModule) {
        this.mainViewModel = mainViewModel;
        this.ressortPagerViewModel = ressortPagerViewModel;
        this.sharedPreferencesModule= sharedPreferencesModule;
    }

    @Override
    public void attach(RessortPagerView pagerView) {
        view = pagerView;
        // The cast requires the view to also be a LifecycleOwner, as RessortPagerFragment is.
        lifecycleOwner = (LifecycleOwner) view;

        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Ressortpager");

        // A fresh CompositeDisposable is created on each attach because detach disposes the
        // previous one.
        compositeDisposable = new CompositeDisposable();

        observingViewModels();
    }

    void checkForMaintenance() {
        try{
            if(MaintenancePresenter.Companion.cachedConfig()!=null) {
                // showMaintenance is posted to the UI handler and runs after the current work on
                // that thread.
                BaseFragment.Companion.getUiHandler().post(view::showMaintenance);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(Clickable clickable) {

    }

    @Override
    public void detach() {
        // Removing each observer for this owner means repeated start and stop cycles do not stack
        // duplicate observers.
        mainViewModel.refreshPageActionLiveData.removeObservers(lifecycleOwner);
        ressortPagerViewModel.topMenuLiveData.removeObservers(lifecycleOwner);
        mainViewModel.оnAppReady.removeObservers(lifecycleOwner);
        mainViewModel.reloadRessortActionLiveData.removeObservers(lifecycleOwner);
        mainViewModel.maybeShowRatingDialogLiveData.removeObservers(lifecycleOwner);

        ressortPagerViewModel.detach();

        //disposes for one usage subscriptions.
        compositeDisposable.dispose();
    }


    private void observingViewModels() {
        LogUtils.logLive("observing ViewModels in RessortPagerpresenter");
        view.setUpTabStyle(App.getFirebaseDataHolder().style.tabLayout);

        mainViewModel.refreshPageActionLiveData.observe(lifecycleOwner, pageActionResult -> {
            // Only results different from receivedDataStatePage trigger a reload, which posts the
            // current page's title.
            if (!pageActionResult.equals(MainViewModel.receivedDataStatePage)) {
                String viewPagersCurrentItem = view.getViewPagersCurrentItem();
                mainViewModel.reloadRessortActionLiveData.postValue(viewPagersCurrentItem);
                LogUtils.logLive("refresh Page Action Bad Case");
            }
        });

        ressortPagerViewModel.topMenuLiveData.observe(lifecycleOwner, ressortItemViewModels -> {
            try{
                view.drawAdapter(ressortItemViewModels, isFirstStart);
                isFirstStart = false;
            }catch (Exception e) {
                e.printStackTrace();
            }
        });


        // If init returns false nothing loads here; the fragment's onDataModuleInitEvent can call
        // onDatamoduleInitEvent again later.
        onDatamoduleInitEvent(App.getComponent().getDataModule().init());


        ConfigurationManager.AppRatingConfig appRatingConfig = ConfigurationManager.createAppRatingConfig();
        // The rating observer is registered only when an app-rate config is present.
        if(appRatingConfig.getFirebaseConfigAppRate()!=null) {


            mainViewModel.maybeShowRatingDialogLiveData.observe(lifecycleOwner, shouldShowRatingPopup->{
                if(shouldShowRatingPopup)
                    view.maybeShowRatingDialog(appRatingConfig);
            });

        }

        // Replaced on each attach; the lambda reads view when it runs.
        ressortPagerViewModel.maintenanceOnRunnable = () -> {
            view.showMaintenance();
        };



    }


    public void onDatamoduleInitEvent(boolean init) {
        if (!init) {
            return;
        }
        ConfigurationManager instance = ConfigurationManager.getInstance();
        boolean firstStart = instance.isFirstStart();

        if (firstStart) {
            // The flag is cleared before loading, so later init events, including those from later
            // attach calls, skip the load.
            instance.setFirstStart(false);

            long configInterval = App.getFirebaseDataHolder().config.updateInterval;
            long backgroundTimestamp = sharedPreferencesModule.getLongSynchronously(MainActivity.BACKGROUND_TIMESTAMP_KEY);

            // updateInterval is compared as seconds. With 3600, a timestamp two hours old gives
            // 7200 and a fresh load, ten minutes gives 600 and a cache-first load, and a timestamp
            // of 0 always gives cache-first.
            long secondsInBackground = (System.currentTimeMillis() - backgroundTimestamp) / 1000;
            if (secondsInBackground > configInterval && backgroundTimestamp != 0) {
                ressortPagerViewModel.attach();
            } else {
                ressortPagerViewModel.attachAndLoadFromCacheFirst();
            }
        }
    }
}
