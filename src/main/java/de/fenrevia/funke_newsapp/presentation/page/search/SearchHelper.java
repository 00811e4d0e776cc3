package de.fenrevia.funke_newsapp.presentation.page.search;

import android.annotation.SuppressLint;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.transformer.RessortTransformer;

import timber.log.Timber;

/**
 * Runs a search at the current local edition's search URL and hands the results, as one "search"
 * ressort, to the callback on the main thread; null when the search failed.
 */
public class SearchHelper {

    public interface Callback {
        void onResult(RootRessort rootRessort);
    }

    /**
     * @param term the search term, already URL-encoded; it is appended to the search URL as is
     */
    @SuppressLint("CheckResult")
    public void search(String term, Callback callback) {
        ApplicationComponent component = App.getComponent();
        DataModule dataModule = component.getDataModule();
        // Read on the calling thread before the chain starts. The search URL belongs to the
        // edition current at call time.
        String localEditionId = dataModule.getSharedPreferencesModule().getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        dataModule.getFirebaseRepository()
                .getEndpointUrl(FirebaseRepository.ENDPOINT.SEARCH, localEditionId, "")
                .flatMap(url -> dataModule.getNetworkModule().getSearchService().search(url + term))
                .map(RessortTransformer::transformForSearch)
                .subscribeOn(component.getThreadingModule().getIoScheduler())
                .observeOn(component.getThreadingModule().getMainScheduler())
                .subscribe(callback::onResult, throwable -> {
                    Timber.e(throwable, "search failed");
                    // null always means failure, so callers must check for it before using the
                    // result.
                    callback.onResult(null);
                });
    }
}
