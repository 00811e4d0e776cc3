/*
 * Entry point for loading ressorts. It waits for the Firebase data holder, resolves the endpoint
 * URL for the current edition and the cleaned ressort id, and returns a preloaded ressort from
 * RessortCacheController when preloading allows it; otherwise it asks the repository. After each
 * successful load it may renew the preload cache. This needs a Structure set through setStructure,
 * the controller's renew flag, preloading enabled and Wi-Fi. Renewal refetches every top-menu
 * ressort of the active bottom tab from the cloud on a two-thread pool, and RessortCache.save
 * stores the results in the controller.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RessortUseCase {
    private final RessortRepository repository;
    private final FirebaseRepository firebaseRepository;
    private final SharedPreferencesModule sharedPreferencesModule;
    private Structure structure;

    public RessortUseCase(RessortRepository repository, FirebaseRepository firebaseRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.repository = repository;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * Renewal is started inside flatMap on whichever thread delivers the result; it only queues
     * fetches and then passes the same list on.
     */
    public Single<List<Ressort>> getResorts(DataSourceStrategy dataSourceStrategy, String ressortId, boolean isCalledWhileCacheWorker) {
        return firebaseRepository.getFirebaseDataHolder().flatMap(firebaseDataHolder ->
                doGetResorts(dataSourceStrategy, ressortId, firebaseDataHolder, isCalledWhileCacheWorker)
                        .flatMap(ressorts -> {
                            RessortCacheController cacheController = App.getComponent().getDataModule().provideRessortCacheController();
                            renewCacheIfNeeded(cacheController, firebaseDataHolder);
                            return Single.just(ressorts);
                        })
        );
    }

    private Single<List<Ressort>> doGetResorts(DataSourceStrategy dataSourceStrategy, String ressortId, FirebaseDataHolder firebaseDataHolder, boolean isCalledWhileCacheWorker) {
        String ressortCacheIdentifier = RessortCache.ressortCacheIdentifier(ressortId);
        String edition = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta"); // sta is default
        return firebaseRepository.getEndpointUrl(FirebaseRepository.ENDPOINT.RESSORT, edition, ressortCacheIdentifier).flatMap(urlString -> {
            RessortCacheController cacheController = App.getComponent().getDataModule().provideRessortCacheController();
            // Renewal fetches pass isCalledWhileCacheWorker as true so they skip this lookup and
            // always reach the repository.
            if (!isCalledWhileCacheWorker && firebaseDataHolder.config.ressortPreloadingEnabled) {
                // first, check if we have a match for this ressorts' cache
                List<Ressort> cachedRessort = cacheController.getCachedRessort(ressortCacheIdentifier, firebaseDataHolder.config.ressortCachingTime);
                if (cachedRessort != null) {
                    return Single.just(cachedRessort);
                }
            }
            // no cached ressort available, fetch it from the repository
            return repository.fetchResort(dataSourceStrategy, urlString, ressortCacheIdentifier);
        });
    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }

    /**
     * Returns early without a Structure, but the fetch list comes from the view model's active tab
     * rather than from that field.
     */
    private void renewCacheIfNeeded(RessortCacheController cacheController, FirebaseDataHolder firebaseDataHolder) {
        if (structure == null) {
            return;
        }
        if (cacheController.isShouldRenewCache() && firebaseDataHolder.config.ressortPreloadingEnabled) {
                // Returning here leaves the renew flag set, so a later load on Wi-Fi retries the
                // renewal.
                if (!App.isWifiConnected()) {
                    return;
                }
            // The flag is cleared before fetches start, so results arriving during the renewal do
            // not start another one.
            cacheController.setShouldRenewCache(false);
            // A new pool of two threads is created for each renewal and shut down once its fetches
            // are queued, so its threads end when they are done.
            ExecutorService executor = Executors.newFixedThreadPool(2);
            Scheduler scheduler = Schedulers.from(executor);
            // Reads the static active tab of RessortPagerViewModel, so a tab must already be
            // selected there.
            List<StructureRessort> activeRootRessorts = RessortPagerViewModel.activeBottomNavigationTab.getTopmenu();

            String ressortChosenByUser = "";
            for (StructureRessort ressort : activeRootRessorts) {
                // The stored ressort choice is looked up under a key derived from the lowercased
                // menu id.
                String ressortIdKey = Util.getRessortIdKey(ressort.id.toLowerCase());
                String storedRessortIds = sharedPreferencesModule.getStringSynchronously(ressortIdKey);
                // Same placeholder stripping as RessortCache.ressortCacheIdentifier.
                ressortChosenByUser = storedRessortIds
                        .replace(SharedPreferencesModule.KEY_NOT_FOUND + ",", "")
                        .replace("," + SharedPreferencesModule.KEY_NOT_FOUND, "")
                        .replace(SharedPreferencesModule.KEY_NOT_FOUND, "");
                if (ressortChosenByUser.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
                    ressortChosenByUser = "";
                }
                // When the user has stored no choice for this menu entry, the menu entry's own id
                // is fetched.
                if (ressortChosenByUser == null || ressortChosenByUser.isEmpty()) {
                    ressortChosenByUser = ressort.id;
                }

                // CLOUD_ONLY sends each fetch to the server, and cache.save adds the result to the
                // controller when preloading is enabled; the observer ignores results and errors.
                doGetResorts(DataSourceStrategy.CLOUD_ONLY, ressortChosenByUser, firebaseDataHolder, true)
                        .subscribeOn(scheduler)
                        .subscribeWith(new SingleObserver<List<Ressort>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(List<Ressort> ressorts) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });


            }
            executor.shutdown();
        }
    }
}
