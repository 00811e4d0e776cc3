/*
 * Runs a search for the current term and turns the response into list rows for a SearchResultView.
 * load sends the URL-encoded term to SearchHelper, whose callback handleRessort flattens every
 * ressort's article cards into numbered cells under a header row and passes them to the view. The
 * constructor registers three MainViewModel observers that stop the refresh spinner or re-run the
 * search when a reload event names this presenter's ressort title. Results are only drawn once
 * attach has set the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.search;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.SearchResultModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedList;

import timber.log.Timber;

/**
 * A {@link Presenter} managing a list of search results and handling item clicks.
 */
public class SearchResultPresenter implements Presenter<SearchResultView> {

    /**
     * Recreated on every attach and disposed on detach.
     */
    private CompositeDisposable compositeDisposable;
    private String resortTitle;
    private String searchTerm;
    private final MainViewModel mainViewModel;
    protected SearchResultView view;
    /**
     * One list reused across searches: each result clears and refills it before it is wrapped for
     * the view.
     */
    private final ArrayList<BaseModel> baseModels = new ArrayList<>();
    private final LifecycleOwner lifecycleOwner;

    SearchResultPresenter(LifecycleOwner pLifecycleOwner, MainViewModel pMainViewModel, String pResortTitle, String pSearchTerm) {
        lifecycleOwner = pLifecycleOwner;
        mainViewModel = pMainViewModel;
        resortTitle = pResortTitle;
        searchTerm = pSearchTerm;

        // Observers are registered at construction, so they live as long as the lifecycle owner,
        // independent of attach and detach.
        loadMainViewModel();
    }



    //--------------------------------------------------------------------------------------
    //update
    //--------------------------------------------------------------------------------------
    void updateSearchCriteria(String pResortTitle, String pSearchTerm) {
        this.resortTitle = pResortTitle;
        this.searchTerm = pSearchTerm;
        // Passing null clears the rows and draws an empty list without a header, so old hits
        // vanish before the caller's reload brings new ones.
        handleRessort(null); // emptyResults
    }

    @SuppressLint("CheckResult")
    protected void load() {
        // Uri.encode percent-encodes the term, so "a b" is sent as "a%20b".
        new SearchHelper().search(Uri.encode(searchTerm), this::handleRessort);
    }

    private void handleRessort(RootRessort pRootRessort) {
        baseModels.clear();
        if (pRootRessort != null) {
            // Positions are counted across all ressorts, not restarted per ressort.
            int position = 0;
            for (Ressort pRessort : pRootRessort.ressorts) {

                // Null ressorts and ressorts without cards add no rows.
                if (pRessort != null && pRessort.articleCards != null && !pRessort.articleCards.isEmpty()) {
                    for (ArticleCard pTeaser : pRessort.articleCards) {
                        CellModel cellModel = new CellModel(pTeaser);
                            cellModel.setPosition(position);
                        baseModels.add(cellModel);
                        position += 1;
                    }
                }
            }
            // The header is inserted last at index 0, once the count is known: ressorts with 2 and
            // 3 cards give cells numbered 0 to 4 at list indexes 1 to 5, under a header counting
            // 5.
            baseModels.add(0, new SearchResultModel(searchTerm, baseModels.size()));
        }
        RessortModel pRessortModel = new RessortModel(baseModels);

        // Without an attached view the rows are still rebuilt, but nothing is drawn.
        if (view != null) {
            view.draw(pRessortModel);
        }

    }

    private void loadMainViewModel() {

            mainViewModel.refreshPageActionLiveData.observe(lifecycleOwner, pAction -> {
                // Posted by the view's draw when data arrives during a refresh; it ends the
                // spinner.
                if (pAction.equals(MainViewModel.receivedDataStatePage)) {
                    view.drawRefreshLayout(false);
                }
            });

            mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner, userRessortItemClick -> {
                // Selection events match the ressort title ignoring case, while reload events
                // below need an exact match.
                if (userRessortItemClick.getRessortId().equalsIgnoreCase(resortTitle)) {
                    Timber.d("mainViewModel.userRessortSelectionAction.observe " + userRessortItemClick.getRessortId() + ":" + resortTitle);
                    view.drawRefreshLayout(true);
                    reload();
                }
            });

            mainViewModel.reloadRessortActionLiveData.observe(lifecycleOwner, pAction -> {
                if (resortTitle.equals(pAction)) {
                    Timber.d("%s - reloadRessortAction() %s", "RessortFragment", resortTitle);
                    view.drawRefreshLayout(true);
                    reload();
                }
            });

    }

    void reload() {
        if (view != null) {
            // The spinner starts only when a view is attached, but the search runs either way.
            view.drawRefreshLayout(true);

        }
        load();
    }

    @Override
    public void attach(@NonNull SearchResultView pView) {
        view = pView;
        // Any previous container is disposed so re-attaching does not keep old subscriptions.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        // Each attach, such as every onStart of the fragment, runs a fresh search.
        reload();
    }

    @Override
    public void detach() {
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    @Override
    public void onClick(@NonNull Clickable pClickable) {
        // The cast unboxes the tag, so it must be an Integer; one is subtracted, so a tag of 3
        // opens position 2.
        int position = (int) pClickable.tag - 1;

        // Articles are opened by the search term with an empty ressort list.
        view.openArticle(searchTerm, position, new LinkedList<>());
    }
}
