/*
 * Drives the list page of one ressort. attach passes the ressort style to the view, re-registers a
 * receiver for article font size broadcasts, and calls load. load sets the ressort mark and the
 * view model config, starts a cloud reload, and subscribes to several LiveData streams using the
 * view as LifecycleOwner. Arriving RessortModels are stored and drawn, while selection and reload
 * events that match this ressort trigger a reload. detach removes those observers and the
 * receiver. Whether the ressort mark shows depends on Firebase config and on how many entries the
 * user selected, which is read from shared preferences under a key derived from ressortId.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressort;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.util.LogUtils;
import de.fenrevia.funke_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class RessortPresenter implements Presenter<RessortView> {

    /**
     * Set in attach and not cleared in detach, so it keeps pointing at the last view.
     */
    private RessortView view;

    private final RessortViewModel ressortViewModel;
    /**
     * This is the view cast in attach, so every RessortView passed to attach must also be a
     * LifecycleOwner, or the cast throws.
     */
    private LifecycleOwner lifecycleOwner;

    private final MainViewModel mainViewModel;
    private final RessortPagerViewModel pagerViewModel;
    private final SharedPreferencesModule sharedPreferencesModule;

    private LinkedList<Integer> adPositions = new LinkedList<>();
    private final String ressortId;
    private final boolean isRessortOpenedSeparately;
    private final String key;
    private ArrayList<BaseModel> baseModels;
    private ArrayList<Integer> deletedAds = new ArrayList<>();
    private BroadcastReceiver fontChangeBroadcastReceiver;

    RessortPresenter(MainViewModel mainViewModel, RessortPagerViewModel pagerViewModel, RessortViewModel ressortViewModel, SharedPreferencesModule sharedPreferencesModule, String ressortId, boolean isRessortOpenedSeparately) {
        this.mainViewModel = mainViewModel;
        this.pagerViewModel = pagerViewModel;
        this.ressortViewModel = ressortViewModel;
        this.sharedPreferencesModule = sharedPreferencesModule;
        // The preference key comes from the lower-cased ressortId, so ids differing only in case
        // share a key; a null id uses a fixed selection key.
        if(ressortId != null){
            this.key = Util.getRessortIdKey(ressortId.toLowerCase());
        } else {
            this.key = "de.ressort.selection";
        }
        this.ressortId = ressortId;
        this.isRessortOpenedSeparately = isRessortOpenedSeparately;
    }

    @Override
    public void attach(RessortView view) {
        this.view = view;
        this.lifecycleOwner = (LifecycleOwner) view;

        // Assumes the Firebase data holder and its style section are already loaded when attach
        // runs.
        view.onRessortConfigAvailable(App.getFirebaseDataHolder().style.ressortView);

        // Unregistering first means a repeated attach leaves a single receiver registered instead
        // of stacking them.
        unregisterBroadcastReceivers();
        registerBroadcastReceivers();

        boolean showProgress = true;
        load(showProgress);
    }

    private void registerBroadcastReceivers() {
        fontChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Calls whatever view was attached most recently, including after detach if
                // unregistering failed.
                view.onArticleFontSizeChange();
            }
        };
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so it only
        // takes broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(fontChangeBroadcastReceiver, new IntentFilter("pp_article_change_font_size"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getApplication().registerReceiver(fontChangeBroadcastReceiver,new IntentFilter("pp_article_change_font_size"));
        }
    }

    private void unregisterBroadcastReceivers(){
        if(fontChangeBroadcastReceiver != null){
            try{
                App.getApplication().unregisterReceiver(fontChangeBroadcastReceiver);
                // The field is cleared only after unregistering succeeds; after a failure it keeps
                // the old receiver, and the next call tries again.
                fontChangeBroadcastReceiver = null;
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public boolean hasLifecycleOwner() {
        // Becomes true after the first attach and stays true after detach, because detach clears
        // neither field.
        return view != null && lifecycleOwner != null;
    }

    @Override
    public void detach() {
        // Each removeObservers call drops every observer tied to this owner, which undoes what
        // initLiveDataObservers added, so the next attach does not subscribe twice.
        pagerViewModel.currentAppStructureLiveData.removeObservers(lifecycleOwner);
        mainViewModel.refreshPageActionLiveData.removeObservers(lifecycleOwner);
        mainViewModel.userRessortSelectionActionLiveData.removeObservers(lifecycleOwner);
        ressortViewModel.ressortModelLiveData.removeObservers(lifecycleOwner);
        mainViewModel.reloadRessortActionLiveData.removeObservers(lifecycleOwner);
        unregisterBroadcastReceivers();
    }

    @Override
    public void onClick(Clickable clickable) {

    }

    private void setData(RessortModel ressortBlock) {
        // The cast requires the model's list to be an ArrayList. The same list object is kept, not
        // a copy.
        baseModels = (ArrayList<BaseModel>) ressortBlock.baseModels;
        calculateAdPositionsForRessortBlock(ressortBlock);

        // deletedAds is reset on each new model, so the offsets from calculatePositionOffset
        // restart from the new list.
        deletedAds = new ArrayList<>();
    }

    /**
     * Requires setData to have run first, since baseModels is iterated. The result is one Ressort
     * built from the view's title and bundle id, holding the cards of the CellModels in list
     * order. Models without a card are skipped.
     */
    public List<Ressort> createRessortsList() {
        List<Ressort> ressortList = new LinkedList<>();

        LinkedList<ArticleCard> articleCards = new LinkedList<>();
        String bundleTitle = view.getRessortTitle();
        String ressortId = view.getRessortBundleId();
        Ressort ressort = new Ressort(ressortId, bundleTitle, "", "", articleCards,null,"","");

        for(BaseModel baseModel: baseModels){
            if(baseModel instanceof CellModel){
                ArticleCard card =((CellModel)baseModel).getCard();
                if(card != null){
                    articleCards.add(card);
                }
            }
        }
        ressortList.add(ressort);
        return ressortList;
    }

    private void calculateAdPositionsForRessortBlock(RessortModel blockModel) {
        LinkedList<Integer> positions = new LinkedList<>();

        for(BaseModel article : blockModel.baseModels){
            if(article instanceof CellModel){
                // no ad positions are collected
            }
        }
        this.adPositions = positions;
    }

    private void setViewModelConfig(boolean showRessortMarkInTile) {
        String ressortBundleTitle = view.getBundleTitle();
        boolean showHeadersFooters = view.getRessortHeaderFooterVisibility();
        boolean showRessortsForStartPage = view.areRessortsForStartPage();
        // The title and visibility flags are read fresh from the view on each call, so a later
        // call picks up any changes.
        ressortViewModel.setConfig(ressortBundleTitle, ressortId, showRessortMarkInTile, showHeadersFooters, showRessortsForStartPage);
    }

    void load(final boolean showProgress) {
        // false marks this as an initial load, whereas reloadFromCloud passes true.
        boolean isUpdate = false;

        if (showProgress) {
            view.showProgress();
        }

        // Counts the comma-separated entries saved for this key. For example, "a,b,c" gives 3, and
        // a value without a comma gives 1 even when it is empty.
        int size = getUserSelectedRegion().size();
        boolean showRessortMarkInTile = calculateRessortMarkVisibility(size);
        view.setRessortMark(showRessortMarkInTile);

        LogUtils.logLive("attaching RessortPresenter");

        view.setConfigOnAdapter(ConfigurationManager.getRessortCellConfig());

        // The mark is shown only if the bundle id allows it and the calculated flag is true.
        setViewModelConfig(Util.mayShowRessortMark(view.getRessortBundleId()) && showRessortMarkInTile);

        view.drawRefreshLayout(true);
        ressortViewModel.reloadFromCloud(isUpdate);

        // Each call adds a fresh set of observers, so repeated loads without a detach in between
        // would react to each event more than once.
        initLiveDataObservers();
    }

    public void initLiveDataObservers() {
        String title = view.getRessortTitle();
        // Each app structure update is forwarded straight to the ressort view model.
        pagerViewModel.currentAppStructureLiveData.observe(lifecycleOwner, ressortViewModel::setStructure);

        mainViewModel.refreshPageActionLiveData.observe(lifecycleOwner, refreshAction -> {
            // Only the receivedDataStatePage action hides the refresh indicator; other actions are
            // ignored here.
            if (refreshAction.equals(MainViewModel.receivedDataStatePage)) {
                view.drawRefreshLayout(false);
            }
        });

        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner, selection -> {

            // Matching ignores case; a page without a ressortId matches no selection.
            if (selection.getRessortId().equalsIgnoreCase(ressortId)) {
                Timber.d("mainViewModel.userRessortSelectionAction.observe " + selection.getRessortId() + ":" + title);

                // The count comes from the selection event itself rather than from preferences,
                // which may not hold the new value yet.
                int size = selection.getValueCount();
                boolean showRessortMarkInTile = calculateRessortMarkVisibility(size);
                view.setRessortMark(showRessortMarkInTile);

                setViewModelConfig(Util.mayShowRessortMark(ressortId) && showRessortMarkInTile);

                view.drawRefreshLayout(true);
                ressortViewModel.reload();
            }
        });

        ressortViewModel.ressortModelLiveData.observe(lifecycleOwner, ressortModel -> {
            // A null model is ignored, so the list drawn last stays on screen.
            if(ressortModel == null){
                return;
            }
            // The IVW id is recorded under the parent id only when both ressortId and ivwId are
            // non-empty.
            if(ressortModel.ressortId != null && !ressortModel.ressortId.isEmpty()){
                if(ressortModel.ivwId != null && !ressortModel.ivwId.isEmpty()){
                    pagerViewModel.ressortIvwMap.put(ressortModel.parentId, ressortModel.ivwId);
                }
            }

            setData(ressortModel);
            view.draw(ressortModel);

        });

        mainViewModel.reloadRessortActionLiveData.observe(lifecycleOwner, ressortTitle -> {
            // Reload events are matched by title, unlike selection events, which are matched by
            // ressort id.
            if (title.equals(ressortTitle)) {
                view.drawRefreshLayout(true);
                ressortViewModel.reload();
            }
        });

    }

    private int calculatePositionOffset(int position) {
        // The position is shifted back by the number of removed ads; for example, position 7 with
        // 2 removed gives 5.
        return position - deletedAds.size();
    }

    void reloadFromCloud() {
        // Passes true to mark this as an update, unlike the initial load.
        ressortViewModel.reloadFromCloud(true);
    }

    private List<String> getUserSelectedRegion() {
        // Returns an empty list when there is no preferences module. The split result comes from
        // Arrays.asList, so it is fixed-size.
        List<String> userRegion = new ArrayList<>();
        if (sharedPreferencesModule != null) {
            String ressortSelection = sharedPreferencesModule.getStringSynchronously(key);

            if (ressortSelection.contains(",")) {
                userRegion = Arrays.asList(ressortSelection.split(","));
            } else {
                userRegion.add(ressortSelection);
            }
        }

        return userRegion;
    }

    /**
     * The checks run in order and the first match wins. A null ressortId uses isLabelActive
     * directly, and "start" follows its own Firebase flag. When that flag is true, every other
     * ressort shows the mark, while the configured start ressort never does. Otherwise, ressorts
     * that allow a mark need isLabelActive and more than one selected entry. For example, "news"
     * with the flag false and isLabelActive true gives false for a size of 1 and true for a size
     * of 2.
     */
    private boolean calculateRessortMarkVisibility(int size) {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        boolean showRessortMarkInTile = false;
        if(ressortId == null){
            showRessortMarkInTile = App.getFirebaseDataHolder().config.isLabelActive;
        } else if(ressortId.equalsIgnoreCase("start")){
            if(firebaseDataHolder != null && firebaseDataHolder.config.showRessortMarksOnStartRessort != null) {
                showRessortMarkInTile = firebaseDataHolder.config.showRessortMarksOnStartRessort;
            }
        } else if(firebaseDataHolder != null && firebaseDataHolder.config.showRessortMarksOnStartRessort != null  && firebaseDataHolder.config.showRessortMarksOnStartRessort) {
            showRessortMarkInTile = true;
        } else if(firebaseDataHolder != null && firebaseDataHolder.config.startRessortId != null && !firebaseDataHolder.config.startRessortId.isEmpty() && ressortId.equalsIgnoreCase(firebaseDataHolder.config.startRessortId)){
            showRessortMarkInTile = false;
        } else if(Util.mayShowRessortMark(ressortId)){
            showRessortMarkInTile = App.getFirebaseDataHolder().config.isLabelActive && size > 1;
        } else {
            showRessortMarkInTile = App.getFirebaseDataHolder().config.isLabelActive;
        }

        return showRessortMarkInTile;
    }

}
