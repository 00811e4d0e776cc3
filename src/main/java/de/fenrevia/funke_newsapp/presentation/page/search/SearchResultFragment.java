/*
 * Shows search hits in a pull-to-refresh list, reusing the ressort page layout with its normal app
 * bar hidden and a styled search header shown instead. The fragment builds a SearchResultPresenter
 * in onCreateView from its arguments and attaches it in onStart. It then receives draw and
 * drawRefreshLayout calls, and row clicks are forwarded to the presenter, which may call
 * openArticle back. Ending a refresh is a round trip through the activity-scoped MainViewModel:
 * draw posts a received-data state, and the presenter's observer of that state turns the spinner
 * off.
 */
package de.fenrevia.funke_newsapp.presentation.page.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleRessortView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSearchResultsHeader;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the search result in a list.
 */
public class SearchResultFragment extends BaseFragment implements SearchResultView, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Argument keys: the title is what the presenter matches reload events against, and the url
     * value is handed to the presenter as its search term.
     */
    public static final String RESSORT_BUNDLE_TITLE = "title";
    public static final String RESSORT_BUNDLE_URL = "url";

    private TeaserAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;

    private SearchResultPresenter presenter;

    private ImageButton backButton;
    private View searchnavigationbar;

    @Override
    public void onDetach() {
        super.onDetach();
        // The presenter is only assigned in onCreateView, so this relies on the view having been
        // created at least once; it disposes the presenter's subscriptions container.
        presenter.detach();
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // Before the view exists the arguments are only stored, and onCreateView reads them when
        // it builds the presenter; once the view and presenter exist, new arguments replace the
        // search criteria in place, which first draws an empty list and then starts a new search.
        if (presenter != null && getView() != null) {
            if(presenter == null){
                presenter = new SearchResultPresenter(
                        getViewLifecycleOwner(), new ViewModelProvider(requireActivity()).get(MainViewModel.class),
                        getArguments().getString(RESSORT_BUNDLE_TITLE), getArguments().getString(RESSORT_BUNDLE_URL));
            }
            presenter.updateSearchCriteria(getArguments().getString(RESSORT_BUNDLE_TITLE), getArguments().getString(RESSORT_BUNDLE_URL));
            presenter.reload();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        // The ressort page layout is reused, and its regular app bar is hidden so only the search
        // navigation bar shows.
        View view = pInflater.inflate(R.layout.fragment_ressort, pContainer, false);
        View appBar = view.findViewById( R.id.appnavigationbar);
        appBar.setVisibility(View.GONE);

        searchnavigationbar = view.findViewById(R.id.searchnavigationbar);
        TextView title = searchnavigationbar.findViewById(R.id.tvTitle);
        searchnavigationbar.setVisibility(View.VISIBLE);
        backButton = searchnavigationbar.findViewById(R.id.backButton);
        refreshLayout = view.findViewById(R.id.ressort_refresh);
        RecyclerView mRecyclerView = view.findViewById(R.id.ressort_recyclerview);

        // Built with the view lifecycle owner, so the presenter's LiveData observers are removed
        // when this view is destroyed, and a new presenter with new observers is made each time
        // the view is recreated.
        presenter = new SearchResultPresenter(
                getViewLifecycleOwner(), new ViewModelProvider(requireActivity()).get(MainViewModel.class),
                getArguments().getString(RESSORT_BUNDLE_TITLE), getArguments().getString(RESSORT_BUNDLE_URL));
        ArrayList<BaseModel> mItems = new ArrayList<>();
        // The adapter starts empty and gets its rows from draw; passing this as the listener
        // routes row clicks to onClick.
        mAdapter = new TeaserAdapter(mItems, getContext(), this);
        refreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();

        // Header styling comes from the remotely loaded style data and is skipped, leaving the
        // layout defaults, until that data holds a search results header.
        if (firebaseDataHolder != null && firebaseDataHolder.style != null && firebaseDataHolder.style.menu.searchResultsHeader != null) {

            FirebaseStyleSearchResultsHeader searchResultsHeader = firebaseDataHolder.style.menu.searchResultsHeader;

            title.setTextColor(LayoutUtils.parseColor(searchResultsHeader.title.color));
            title.setTextSize(searchResultsHeader.title.fontSize);
            title.setTypeface(LayoutUtils.getTypeface(searchResultsHeader.title.font, getActivity()));

            backButton.setColorFilter(LayoutUtils.parseColor(searchResultsHeader.iconTintColor));

            View toolbarSearchBar = searchnavigationbar.findViewById(R.id.toolbarSearchBar);

            toolbarSearchBar.setBackgroundColor(LayoutUtils.parseColor(searchResultsHeader.backgroundColor));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle pSavedInstanceState){
        super.onViewCreated(view, pSavedInstanceState);
        // Runs after onCreateView and colours the outer search navigation bar, while onCreateView
        // colours the inner toolbar search bar from the header style.
        setRessortViewStyles(App.getFirebaseDataHolder().style.ressortView);
    }

    @SuppressLint("ResourceAsColor")
    private void setRessortViewStyles(FirebaseStyleRessortView pRessortViewStyle) {

        searchnavigationbar.setBackgroundColor(LayoutUtils.parseColor(pRessortViewStyle.searchHeader.backgroundColor));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cell configuration is set before attach because attach starts a reload whose results
        // the adapter renders with it.
        mAdapter.setConfig(ConfigurationManager.getRessortCellConfig());
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("SearchResultScreen");
        // The back button listener exists only while resumed and is removed in onPause, so taps
        // outside that window do nothing.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        backButton.setOnClickListener(null);
    }

    @Override
    public void draw(RessortModel pRessortModel) {
        try {

            // Replaces the list with the presenter's models, with the header row first whenever
            // there are results.
            mAdapter.setData(pRessortModel.baseModels);
            // Only a running refresh is reported: the presenter observes this state and calls
            // drawRefreshLayout(false), so the spinner stops after the new rows are in place.
            if(refreshLayout.isRefreshing()){
                MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
                mainViewModel.refreshPageActionLiveData.postValue(MainViewModel.receivedDataStatePage);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void openArticle(String pRessortId, int pPosition, List<Ressort> pFilteredRessorts) {
        // The activity can be gone after the fragment detaches, so the cast result is checked for
        // null before navigating.
        BaseActivity activity = ((BaseActivity) getActivity());
        if (activity != null) {
            activity.openSearchArticlePagerFragment(pRessortId, pPosition, pFilteredRessorts);
        }
    }

    @Override
    public void drawRefreshLayout(boolean isRefreshing) {
        refreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh repeats the current search with the current criteria.
        presenter.reload();
    }

    @Override
    public void onClick(View pView) {
        // The back button is matched by identity and the ressort selection holder by id; every
        // other click goes to the presenter with the view's id and tag.
        if (pView.equals(backButton)) {
            naActivity().goBack();
        }  else if (pView.getId() == R.id.holder_ressort_selection) {
            ConfigurationRessortFragment pConfigurationRessortFragment = new ConfigurationRessortFragment();
            Bundle args = new Bundle();
            // The holder's tag becomes the title for the configuration screen, so it must be a
            // String, or the cast throws.
            args.putString(RESSORT_BUNDLE_TITLE, (String) pView.getTag());
            pConfigurationRessortFragment.setArguments(args);
            naActivity().openFragmentBottomInBottomOut(pConfigurationRessortFragment);
        } else {
            presenter.onClick(new Clickable(pView.getId(), pView.getTag()));
        }
    }
}
