/*
 * Loads the app structure (tabs, top menus, menu) on the IO scheduler, pairs it with the Firebase
 * config and publishes the first tab's top-menu ressorts and the resulting structure through
 * LiveData. Before publishing it may rebuild the ressort whose id equals the config's myRegionId
 * so that its children are the configured local editions. It also tidies the per-ressort
 * selections stored in SharedPreferences. attach or attachAndLoadFromCacheFirst resolve
 * dependencies from App's component and start a load; preload only fetches and cleans. The static
 * activeBottomNavigationTab is shared across instances and read by the cleaning steps.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureUseCase;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.funke_newsapp.util.LogUtils;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class RessortPagerViewModel extends ViewModel {

    /**
     * Static, so it is shared by every instance and outlives this view model. handleStructure sets
     * it to the loaded structure's first tab, and the cleaning and reset steps read it instead of
     * their structure argument.
     */
    public static Tab activeBottomNavigationTab;

    /**
     * These objects will be used by other fragments/components
     */
    public MutableLiveData<Structure> currentAppStructureLiveData = new MutableLiveData<>();
    /**
     * Posted as one RessortItemViewModel (title, id) per top-menu ressort of the first tab, in
     * menu order.
     */
    public MutableLiveData<List<RessortItemViewModel>> topMenuLiveData = new MutableLiveData<>();

    /**
     * Helper map to get ivw id's in other parts of the app
     */
    public Map<String, String> ressortIvwMap = new HashMap<>();

    /**
     * Executed when the loaded structure has no menu
     */
    public Runnable maintenanceOnRunnable = () -> {
    };

    /**
     * A rxjava CompositeDisposable to be able to unsubscribe all observers at once
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Main data Objects needed for component logic
     */
    private StructureUseCase structureUseCase;
    /**
     * Resolved lazily by getFirebaseRepository, unlike the other dependencies, which attach or
     * preload set.
     */
    private FirebaseRepository firebaseRepository;
    private ThreadingModule threadingModule;

    /**
     * Needed by the SharedPreferences cleaning, so one of the attach methods or preload must have
     * run before any structure is handled.
     */
    private SharedPreferencesModule sharedPreferencesModule;

    @Override
    protected void onCleared() {
        Timber.d("onCleared %s", this);
        // Disposing here stops a pending load from posting after the view model is cleared.
        detach();
        super.onCleared();
    }

    /**
     * Starts a network-only load. reload does nothing until this, attachAndLoadFromCacheFirst or
     * preload has set structureUseCase.
     */
    public void attach() {
        LogUtils.logLive("Attaching RessortPagerViewModel");
        compositeDisposable = new CompositeDisposable();
        threadingModule = App.getComponent().getThreadingModule();
        structureUseCase = App.getComponent().getDataModule().getStructureUseCase();
        sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        load(DataSourceStrategy.CLOUD_ONLY);
    }

    /**
     * Same setup as attach, but loads with DataSourceStrategy.ANY, which lets the use case answer
     * from any source it has instead of only the network.
     */
    public void attachAndLoadFromCacheFirst() {
        compositeDisposable = new CompositeDisposable();
        threadingModule = App.getComponent().getThreadingModule();
        structureUseCase = App.getComponent().getDataModule().getStructureUseCase();
        sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        load(DataSourceStrategy.ANY);
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it later, which is why load
     * creates a new one when it finds this one disposed.
     */
    public void detach() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Does nothing until structureUseCase is set; after that it always fetches from the network.
     */
    public void reload() {
        if (structureUseCase != null) {
            load(DataSourceStrategy.CLOUD_ONLY);
        }
    }

    /**
     * Checks the structure can be fetched and cleans stored ids; it does not post LiveData. The
     * emitter is completed inside the inner subscription, so the Maybe ends only when the fetch
     * ends; the inner subscription itself only drops the error that doOnError has passed on.
     */
    public Maybe<Boolean> preload() {
        return Maybe.create( emitter -> {
            Log.e("RessortPagerViewModel", "preload called");
            ApplicationComponent component = App.getComponent();
            // Overwrites the shared dependencies, so preload can run before attach. It leaves
            // compositeDisposable unset, and its inner subscription is not added to it.
            structureUseCase = component.getDataModule().getStructureUseCase();
            threadingModule = component.getThreadingModule();
            sharedPreferencesModule = component.getDataModule().getSharedPreferencesModule();

            if (structureUseCase != null && threadingModule != null) {
                structureUseCase.getStructure(DataSourceStrategy.CLOUD_ONLY)
                                    .doOnSuccess( structure -> {
                                        Log.e("RessortPagerViewModel", "preload onSuccess called");
                                        // Reads activeBottomNavigationTab; before any load has set
                                        // it, the fetched structure's first tab is taken.
                                        if (activeBottomNavigationTab == null) {
                                            activeBottomNavigationTab = structure.tabs.get(0);
                                        }
                                        // doOnSuccess sits before observeOn, so this cleaning and
                                        // the emitter calls run on the IO scheduler, not the main
                                        // one.
                                        cleanSavedSubressortIds(structure);
                                        // A Maybe ends at onSuccess or onError, so the onComplete
                                        // that follows each of them has no effect.
                                        emitter.onSuccess(true);
                                        emitter.onComplete();
                                    })
                                    .doOnError( e -> {
                                        Log.e("RessortPagerViewModel", "preload onError called");
                                        emitter.onError(new Throwable("Error while pre-loading structure"));
                                        emitter.onComplete();
                                    })
                                    .subscribeOn(threadingModule.getIoScheduler())
                                    .observeOn(threadingModule.getMainScheduler())
                                    .subscribe(result -> { }, error -> { });
            } else {
                // Fails at once when the component yields no use case or threading module.
                emitter.onError(new Throwable("Error while pre-loading structure"));
                emitter.onComplete();
            }
        });
    }

    /**
     * Zips the structure with the Firebase data holder, so handleStructure runs only when both
     * emit; an error from either goes to loadingFailed. The subscription joins
     * compositeDisposable, which detach disposes.
     */
    private void load(DataSourceStrategy type) {
        // Without a fresh composite, the new subscription would be disposed as soon as it was
        // added, e.g. when reload follows detach.
        if (compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(
                structureUseCase
                        .getStructure(type)
                        .zipWith(getFirebaseRepository().getFirebaseDataHolder(), IntermediateDataHolder::new)
                        .subscribeOn(threadingModule.getIoScheduler())
                        .observeOn(threadingModule.getMainScheduler())
                        .subscribe(this::handleStructure, this::loadingFailed));
    }

    /**
     * Only logs, so the LiveData keep their previous values and observers see no change on
     * failure.
     */
    private void loadingFailed(Throwable throwable) {
        Timber.e(throwable);
        LogUtils.logLive("loading RessortPagerViewModel failed");
    }

    /**
     * Used as the success consumer, so its boolean result is discarded. A null structure stops
     * here. A structure without a menu runs maintenanceOnRunnable, which does nothing unless
     * replaced, and publishes nothing.
     */
    private boolean handleStructure(IntermediateDataHolder intermediateDataHolder) {

        if (intermediateDataHolder.structure == null) {
            return false;
        }

        if (intermediateDataHolder.structure.menu == null) {
            maintenanceOnRunnable.run();
            return false;
        }

        Tab firstTab = null;
        Structure structure;
        if (intermediateDataHolder.structure != null) {
            // Assumes at least one tab; the first tab is always treated as the active one.
            firstTab = intermediateDataHolder.structure.tabs.get(0);
        }

        // Set before the my-region rebuild and the cleaning, because both read this static field,
        // not the structure.
        activeBottomNavigationTab = firstTab;

        // A non-empty myRegionId publishes the rebuilt structure; null or empty keeps the loaded
        // one.
        String myRegionId = intermediateDataHolder.firebaseDataHolder.config.myRegionId;
        if (myRegionId != null && !myRegionId.isEmpty()) {
            // add my Region Artificially
            structure = maybeAddMyRegionRessort(intermediateDataHolder);

        } else {
            structure = intermediateDataHolder.structure;
        }

        LogUtils.logLive("loading RessortPagerViewModel success");

        if (structure == null) {
            logStructureError("missing_structure");
        }

        List<RessortItemViewModel> ressorts = new ArrayList<>();
        if (firstTab != null) {
            // Built from the loaded first tab, not the rebuilt one; the my-region replacement
            // keeps each id and title, so the items are the same either way.
            List<StructureRessort> topMenu = firstTab.getTopmenu();
            for (StructureRessort ressort : topMenu) {
                ressorts.add(new RessortItemViewModel(ressort.title, ressort.id));
            }

            // An empty top menu is reported to analytics but is still posted as an empty list.
            if (ressorts.isEmpty()) {
                logStructureError("no_ressort_items");
            }
            cleanSavedSubressortIds(structure);
            this.topMenuLiveData.postValue(ressorts);
            this.currentAppStructureLiveData.postValue(structure);
            // handleStructure runs on the main scheduler and postValue delivers on a later
            // main-thread pass. So this reset finishes before observers receive either posted
            // value.
            maybeResetLocalEditionSelections(structure);
        }


        return true;
    }

    /**
     * loops through ressorts in the top_menu block of the active tab,
     * and uses their lower-cased ids to query SharedPreferences:
     * if data is within the SharedPreferences the values are filtered
     * and saved again
     * @param structure: structure object
     */
    private void cleanSavedSubressortIds(Structure structure) {
        // Keys come from the static activeBottomNavigationTab, so it must be set before this runs.
        List<RessortItemViewModel> topmenu = new ArrayList<>();
        for(StructureRessort ressort: activeBottomNavigationTab.getTopmenu()) {
            topmenu.add(new RessortItemViewModel(ressort.title, ressort.id));
        }
        for(RessortItemViewModel ressort: topmenu) {
            filterNotFoundIdsAndSave(Util.getRessortIdKey(ressort.id.toLowerCase()));
        }
    }

    /**
     * Receives a ressort-id-key, obtains its associated value from sharedpref
     * and checks if its value contains the string "shared.preferences.keyNotFound"
     * if yes it removes that string and, if anything is left,
     * saves the new string (without the not found string) replacing the old string
     * value in the sharedpref
     *
     * @param ressortIdKey String the ressort-id-key
     * @return String the cleaned string if it was saved, otherwise the stored value
     */
    private String filterNotFoundIdsAndSave(String ressortIdKey) {
        String oldIds = sharedPreferencesModule.getStringSynchronously(ressortIdKey);
        // Strips the not-found marker, e.g. "shared.preferences.keyNotFound,12" becomes "12" and
        // "a,shared.preferences.keyNotFound,b" becomes "a,b". If nothing but commas remains, the
        // stored value is left untouched.
        if(oldIds.contains(SharedPreferencesModule.KEY_NOT_FOUND)) {
            String cleanedIds = oldIds.replace(SharedPreferencesModule.KEY_NOT_FOUND, "");
            if(!cleanedIds.replace(",", "").isEmpty()) {
                // Joins the pieces left around a removed marker, e.g. "a,,b" becomes "a,b".
                cleanedIds = cleanedIds.replace(",,", ",");

                // The emptiness check above guarantees at least one non-comma character, so the
                // first and last characters exist here.
                if (String.valueOf(cleanedIds.charAt(0)).equals(",")) {
                    cleanedIds = cleanedIds.substring(1);
                }
                if (String.valueOf(cleanedIds.charAt(cleanedIds.length() - 1)).equals(",")) {
                    cleanedIds = cleanedIds.substring(0, cleanedIds.length() - 1);
                }
                sharedPreferencesModule.putStringSynchronously(ressortIdKey, cleanedIds);
                return cleanedIds;
            }
        }
        return oldIds;
    }

    /**
     * Sends a StructureInvalid analytics event with the reason under issueDetails. Any Throwable
     * is printed and swallowed, so reporting cannot interrupt structure handling.
     */
    private void logStructureError(String error) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplication().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("issueDetails", error);
            firebaseAnalytics.logEvent("StructureInvalid", bundle);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces each top-menu ressort of the active tab whose id equals myRegionId with a copy that
     * has the local editions as children, at the same index. Other ressorts and other tabs are
     * reused, e.g. top menu [A, R, B] with myRegionId R becomes [A, R', B].
     */
    private Structure maybeAddMyRegionRessort(IntermediateDataHolder intermediateDataHolder) {
        // A copy, so the loop can walk the tab's own list while newRessorts changes.
        List<StructureRessort> newRessorts = new ArrayList<>(activeBottomNavigationTab.getTopmenu());

        for (StructureRessort structureRessort : activeBottomNavigationTab.getTopmenu()) {
            if (structureRessort.id.equals(intermediateDataHolder.firebaseDataHolder.config.myRegionId)) {
                // indexOf returns the first equal element's position; removing and re-adding there
                // keeps the order, e.g. R at index 1 stays at index 1.
                int oldElementIndex = activeBottomNavigationTab.getTopmenu().indexOf(structureRessort);
                newRessorts.remove(structureRessort);
                newRessorts.add(oldElementIndex, setChildrenArtificially(structureRessort, intermediateDataHolder));
            }
        }

        // The active (first) tab is rebuilt with newRessorts as its top menu.
        activeBottomNavigationTab = new Tab(activeBottomNavigationTab.getId(), activeBottomNavigationTab.getTitle(), activeBottomNavigationTab.getType(),
                activeBottomNavigationTab.getIcon(), activeBottomNavigationTab.getUrl(), newRessorts);
        List<Tab> tabs = new ArrayList<>(intermediateDataHolder.structure.tabs);
        // Only the first tab is swapped, matching handleStructure's choice of the first tab as
        // active.
        tabs.set(0, activeBottomNavigationTab);
        // Version and menu are carried over unchanged.
        return new Structure(
                intermediateDataHolder.structure.version,
                tabs,
                intermediateDataHolder.structure.menu
        );
    }

    /**
     * Returns a ressort with the same id and title whose children are one StructureRessortChild
     * per configured local edition, in config order. Each child has myRegionId as the third
     * argument and the edition's default flag. The other two constructor arguments are fixed at
     * false and 1.
     */
    private StructureRessort setChildrenArtificially (StructureRessort structureRessort, IntermediateDataHolder dataHolder) {

        String myRegionRessortPrefix = dataHolder.firebaseDataHolder.config.myRegionRessortPrefix;
        List<StructureRessortChild> childList = new ArrayList<>();

        for (FirebaseConfigLocalEdition edition : dataHolder.firebaseDataHolder.config.localEditions) {
            String newStructureId = edition.id;

                // A non-empty prefix is put in front of the edition id, e.g. prefix "reg_" and
                // edition "x" give "reg_x"; otherwise the plain edition id is used.
                if (myRegionRessortPrefix != null && !myRegionRessortPrefix.isEmpty()) {
                    newStructureId = String.format("%s%s", dataHolder.firebaseDataHolder.config.myRegionRessortPrefix, edition.id);
                }

            childList.add(
                    new StructureRessortChild(
                            newStructureId,
                            edition.name,
                            dataHolder.firebaseDataHolder.config.myRegionId,
                            edition.isDefault
                    )
            );
        }

        return new StructureRessort(
                structureRessort.id,
                structureRessort.title,
                false,
                1,
                childList
        );
    }

    /**
     * For each top-menu ressort of the active tab that has children, a stored selection is kept
     * only when the user chose ressorts explicitly, and ids no longer among the children are
     * dropped from it. If nothing is left, or the user never chose, the default child is stored
     * instead.
     */
    private void maybeResetLocalEditionSelections(Structure structure) {
        if (structure != null) {

            // Reads and writes of the ressort key go through this local module, while the
            // user-action flag is read through the field.
            SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

            for (StructureRessort structureRessort: activeBottomNavigationTab.getTopmenu()) {
                if (structureRessort.children != null && !structureRessort.children.isEmpty()) {
                    String ressortKey = Util.getRessortIdKey(structureRessort.id.toLowerCase());

                    // the user has selected ressorts explicitly
                    if (this.sharedPreferencesModule.getBooleanSynchronously("ressortSelectedByUserAction", false)) {
                        String[] ids;
                        String rawIds = sharedPreferencesModule.getStringSynchronously(ressortKey);

                        if (rawIds != null
                                && !rawIds.isEmpty()
                                && !rawIds.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {

                            // For example, stored "a,b,z" with children a and b keeps "a,b".
                            // Matching ignores case, but kept ids keep their stored spelling.
                            ids = rawIds.split(",");

                            List<String> oldIds = new LinkedList<>();
                            List<String> children = new LinkedList<>(Arrays.asList(ids));
                            for (String id : children) {

                                boolean found = false;

                                for (StructureRessortChild child : structureRessort.children) {
                                    if (child.id.equalsIgnoreCase(id)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    oldIds.add(id);
                                }
                                // move these ids to list to be removed from the users selections
                            }
                            for (String id : oldIds) {
                                // Each stale occurrence is listed once in oldIds, so repeated
                                // stale ids are all removed.
                                children.remove(id);
                            }
                            StringBuilder newIds = new StringBuilder();
                            for (String id : children) {
                                if (newIds.toString().isEmpty()) {
                                    newIds.append(id);
                                } else {
                                    newIds.append(",").append(id);
                                }
                            }

                            // If every id was stale this writes an empty string, which the re-read
                            // below turns into the default.
                            sharedPreferencesModule.putStringSynchronously(ressortKey, newIds.toString());
                        }

                        // Read again after the write, so both a list cleared above and a key that
                        // was never set fall back to the default.
                        rawIds = sharedPreferencesModule.getStringSynchronously(ressortKey);
                        if (rawIds == null || rawIds.isEmpty() || rawIds.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {
                            setDefaultRessort(sharedPreferencesModule, structureRessort, ressortKey);
                        }


                    } else {
                        setDefaultRessort(sharedPreferencesModule, structureRessort, ressortKey);
                    }
                }
            }

        }
    }

    /**
     * Writes each child flagged isDefault whose id is not the not-found marker. With several
     * defaults the last one stays stored; with none the key is left as it was.
     */
    private void setDefaultRessort(SharedPreferencesModule sharedPreferencesModule, StructureRessort structureRessort, String ressortKey) {
        for (StructureRessortChild child : structureRessort.children) {
            if (child.isDefault && !child.id.equalsIgnoreCase(SharedPreferencesModule.KEY_NOT_FOUND)) {
                sharedPreferencesModule.putStringSynchronously(ressortKey, child.id);
            }
        }
    }

    /**
     * Nothing in this class fills ressortIvwMap, so this returns null until other code puts
     * entries in it.
     */
    public String getIvwId(String ressortId) {
        return ressortIvwMap.get(ressortId);
    }

    /**
     * Intermediate DataHolder Object that encapsulates relevant data from different sources
     */
    private static class IntermediateDataHolder {
        private final Structure structure;
        private final FirebaseDataHolder firebaseDataHolder;

        /**
         * Its constructor has the two-argument shape zipWith needs, so IntermediateDataHolder::new
         * pairs the structure with the Firebase data.
         */
        public IntermediateDataHolder(Structure structure, FirebaseDataHolder firebaseDataHolder) {
            this.structure = structure;
            this.firebaseDataHolder = firebaseDataHolder;
        }
    }

    /**
     * Resolved on the first load and reused after that.
     */
    private FirebaseRepository getFirebaseRepository() {
        if (firebaseRepository == null) {
            firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
        }
        return firebaseRepository;
    }
}
