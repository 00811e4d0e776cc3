/*
 * Shows a list of configuration choices and hands all selection logic to a presenter that reports
 * back through the view callbacks below. onCreateView reads the "title" argument and builds the
 * presenter with activity-scoped view models, shared preferences and the tracking repository. It
 * then prepares the list and the buttons. onStart attaches the presenter and the click listeners,
 * and onStop removes them again. Button and row clicks go to the presenter, which answers by
 * redrawing, closing or opening the notification screen. A cover view stays up until draw or the
 * subscribe callback decides whether the user is forwarded.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.funke_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.Arrays;

public class ConfigurationRessortFragment extends BaseFragment implements ConfigurationRessortView, View.OnClickListener {

    public static final String PARENT_PAPER_SELECTION = "PaperSelection";
    public static final String PARENT_PAPER_SELECTION_ONBOARDING = "PaperOnboardingSelection";
    /**
     * Argument key whose value is one of the two constants above or another title that is passed
     * on to the presenter.
     */
    public static final String PARENT_BUNDLE_TITLE = "title";

    private ConfigurationRessortPresenter presenter;
    private RecyclerView recyclerView;
    private Button confirm;
    private Button cancel;
    private View closeButton;
    private View closeButtonMamo;
    private View vCover;
    private TextView title;

    /**
     * Created without data in initRecyclerViewAndAdapter and filled by draw.
     */
    private RecycleConfigurationAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.configuration_ressort_fragment, container, false);

        recyclerView = v.findViewById(R.id.configuration_list);
        confirm = v.findViewById(R.id.config_confirm);
        cancel = v.findViewById(R.id.config_cancel);
        closeButton = v.findViewById(R.id.closeButton);
        closeButtonMamo = v.findViewById(R.id.closeButtonMamo);
        title = v.findViewById(R.id.title);
        vCover = v.findViewById(R.id.vCover);

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());

        // Without arguments the title falls back to the empty string, so the onboarding comparison
        // below is false.
        String parentBundleTitle = getArguments() != null ? getArguments().getString(PARENT_BUNDLE_TITLE) : "";
        DataModule dataModule = App.getComponent().getDataModule();

        presenter = new ConfigurationRessortPresenter(
                getViewLifecycleOwner(),
                viewModelProvider.get(MainViewModel.class),
                viewModelProvider.get(RessortPagerViewModel.class),
                parentBundleTitle.contentEquals(PARENT_PAPER_SELECTION_ONBOARDING) ? PARENT_PAPER_SELECTION : getArguments().getString(PARENT_BUNDLE_TITLE),
                ConfigurationManager.getInstance(),
                dataModule.getSharedPreferencesModule(),
                dataModule.getTrackingRepository()
        );

        initRecyclerViewAndAdapter();
        handleConfirmCancelCloseButtons();

        // When this flavor flag is true, the title is shown without forced capitals.
        if (FlavorConfigurator.Companion.configuration().configurationResortUserAllCapsTitle()) {
            title.setAllCaps(false);
        }

        return v;
    }

    /**
     * True only when arguments exist and the title equals the onboarding value;
     * onLocalEditionChanged reports this flag.
     */
    public boolean isPartOfOnboarding() {
        return getArguments() != null && (getArguments().getString(PARENT_BUNDLE_TITLE).contentEquals(PARENT_PAPER_SELECTION_ONBOARDING));
    }




    @Override
    public void onStart() {
        super.onStart();

        // The presenter is attached before any listener is set, so a click always reaches an
        // attached presenter.
        presenter.attach(this);
        confirm.setOnClickListener(this);
        // Which close button gets a listener depends on configurationResortUseCustomBackButton,
        // while handleConfirmCancelCloseButtons picks the visible one with
        // articleFontManageUseCustomCloseButton.
        if(FlavorConfigurator.Companion.configuration().configurationResortUseCustomBackButton()){
            closeButtonMamo.setOnClickListener(this);
        } else {
            closeButton.setOnClickListener(this);
        }
        cancel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("ConfigurationRessortScreen");
    }

    @Override
    public void onStop() {
        // Mirrors onStart; listeners are removed before detaching, so no click arrives at a
        // detached presenter.
        if(FlavorConfigurator.Companion.configuration().configurationResortUseCustomBackButton()){
            closeButtonMamo.setOnClickListener(null);
        } else {
            closeButton.setOnClickListener(null);
        }

        confirm.setOnClickListener(null);
        cancel.setOnClickListener(null);

        presenter.detach();
        super.onStop();
    }

    @Override
    public void close() {
        // Leaves through the activity's back handling and does nothing once the fragment has no
        // activity.
        if(getActivity() != null)
        getActivity().onBackPressed();
    }

    @Override
    public void resumeOnboarding() {
        // Both resumeOnboarding and closeAndResume end in close.
        close();
    }

    @Override
    public void closeAndResume() {
        resumeOnboarding();
    }


    /**
     * Sets the title and adapter data, scrolls to the given position and applies styles when
     * present. For example, with exactly one cell and no TrackingFragment on top, it selects cell
     * 0 and confirms by itself.
     */
    @Override
    public void draw(ConfigurationRessortViewModel vm, int position) {

        setTitle(vm);
        mAdapter.setData(vm);

        recyclerView.scrollToPosition(position);

        if (vm.styleSelectionView != null) {
            setStyles(vm);
        }

        // With a single cell the user is forwarded automatically
        if (vm.cells.size() == 1) {
            // If the TrackingFragment is on top, only remove the cover instead of forwarding
            if(presenter.shouldShowDatascreenDuringOnboarding() && getActivity() != null && ((naActivity()).getTopFragment() instanceof TrackingFragment)) {
                vCover.setVisibility(View.GONE);
            } else {
                // Posting runs the simulated selection after draw has returned, not inside it; the
                // false flag separates it from a user's row click.
                BaseFragment.Companion.getUiHandler().post(() -> {
                    presenter.onClickWithBaseModel(vm.cells.get(0), false);
                    // Id config_confirm with tag -1 mimics a press of the confirm button, built
                    // the same way onClick builds a Clickable.
                    presenter.onClick(new Clickable(R.id.config_confirm, -1));
                });
            }
        } else {
            // Only remove the cover once we know that we did not forward the user
            vCover.setVisibility(View.GONE);
        }
    }

    /**
     * In multiple-choice mode the text is set only once it no longer holds the NUMBER_OF_CHOICES
     * placeholder; otherwise the title keeps its previous text.
     */
    private void setTitle(ConfigurationRessortViewModel vm) {

        if (vm.isMultipleChoiceEnabled) {
            if (!vm.multipleChoiceText.contains("NUMBER_OF_CHOICES")) {
                title.setText(vm.multipleChoiceText);
            }
        } else {
            title.setText(vm.mainScreenTitle);
        }
    }

    /**
     * Called only when styleSelectionView is set. The flavor flag swaps the confirm background for
     * a rounded shape in the primary button colour and gives cancel a fixed colour and font asset.
     */
    private void setStyles(ConfigurationRessortViewModel vm) {

        ConfigUtils.setFirebaseItemStyle(title, vm.styleSelectionView.description);
        ConfigUtils.setFirebaseItemStyle(confirm, vm.styleButtons.primaryButton);

        if(FlavorConfigurator.Companion.configuration().configurationResortUseCustomStyleForConfirmAndCancel()) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // GradientDrawable takes the radius in pixels, not dp.
            gradientDrawable.setCornerRadius(12f);
            gradientDrawable.setColor(LayoutUtils.parseColor(vm.styleButtons.primaryButton.backgroundColor));
            confirm.setBackground(gradientDrawable);

            cancel.setTextColor(Color.parseColor("#0014C3"));
            cancel.setTypeface(Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_regular.ttf"));
        }
    }

    /**
     * Marks the rows the user has chosen. For an ordinary ressort with a value count of at least
     * two, the ids in the comma-separated value are selected and removed ids are cleared. Example:
     * value "a,b" and removed values ["c"] selects rows a and b, unselects row c and drops "c"
     * from the removed values. Otherwise it is single choice, so only the row whose id equals the
     * value stays selected.
     */
    @Override
    public void drawMainViewModel(MainViewModel.UserRessortSelectionData data) {
        for (ConfigurationRecyclerModel model : mAdapter.getmList()) {
            // This condition does not depend on the row but is checked again for each one.
            if (!data.getRessortId().equals(PARENT_PAPER_SELECTION) && !data.getRessortId().equals(PARENT_PAPER_SELECTION_ONBOARDING) && data.getValueCount() >= 2) {
                String[] values = {};
                if(data.getValue().contains(",")) {
                    values = data.getValue().split(",");
                    for(String id : values)
                        if (model.getId().contentEquals(id))
                            model.setUserSelection(true);
                } else {
                    if (model.getId().contentEquals(data.getValue()))
                        model.setUserSelection(true);
                }
                if (data.getRemovedValues().contains(model.getId())) {
                    if(!Arrays.asList(values).contains(model.getId()))
                        model.setUserSelection(false);
                    // The removed id is consumed while the loop is still running, so only the
                    // first row with that id sees it.
                    data.removeFromRemovedValues(model.getId());
                }
            } else {
                model.setUserSelection(model.getId().contentEquals(data.getValue()));
            }
        }

        // Every row may have changed, so the whole list is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void clickedModel(ConfigurationRecyclerModel model) {
        // Row clicks come from the adapter, which got this fragment as its listener, and are
        // passed on with the flag true.
        presenter.onClickWithBaseModel(model, true);
    }

    /**
     * Opens the notification screen with the onboarding title only if this fragment is still on
     * top; otherwise it only lifts the cover.
     */
    @Override
    public void onInitialCleverpushSubscribeFinished(FirebaseConfigCleverPush config) {
        Bundle bundle = new Bundle();
        // These literals equal PARENT_BUNDLE_TITLE and PARENT_PAPER_SELECTION_ONBOARDING.
        bundle.putString("title", "PaperOnboardingSelection");

        if(getActivity() != null && (naActivity()).getTopFragment() instanceof ConfigurationRessortFragment) {
            NotificationFragment notificationFragment = new NotificationFragment();
            notificationFragment.setArguments(bundle);
            naActivity().openFragmentBottomTopInBottomOut(notificationFragment);
        }
        else {
            vCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocalEditionChanged() {
        if(getActivity() != null) {
            MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
            // postValue hands the onboarding flag to the activity-wide observers on the main
            // thread.
            mainViewModel.onLocalEditionChange.postValue(isPartOfOnboarding());
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // The view's tag travels with its id, so the presenter can tell views apart by either.
            Clickable clickable = new Clickable(v.getId(), v.getTag());
            presenter.onClick(clickable);
        }
    }

    private void initRecyclerViewAndAdapter(){

        // The item decoration gets a value of 72, and the adapter starts with null data until draw
        // supplies it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        VerticalSpaceItemDecoration verticalItemDecoration = new VerticalSpaceItemDecoration(72);
        recyclerView.addItemDecoration(verticalItemDecoration);

        mAdapter = new RecycleConfigurationAdapter(getContext(), null, this);
        recyclerView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Offset -20 places the first row 20 pixels above the list's top edge.
            layoutManager.scrollToPositionWithOffset(0, -20);
        }
    }

    /**
     * The flavor flag picks the visible close button. In onboarding, confirm and cancel get
     * onboarding texts and that button turns INVISIBLE, so it keeps its layout space. For the
     * regular paper selection cancel is made visible, and other titles keep the texts from the
     * layout.
     */
    private void handleConfirmCancelCloseButtons(){
        if(FlavorConfigurator.Companion.configuration().articleFontManageUseCustomCloseButton()) {
            closeButtonMamo.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            closeButtonMamo.setVisibility(View.GONE);
        }

        if(getArguments().getString(PARENT_BUNDLE_TITLE).contentEquals(PARENT_PAPER_SELECTION_ONBOARDING)) {
            confirm.setText(getString(R.string.configuration_ressort_fragm_onboard_confirm));
            cancel.setText(getString(R.string.configuration_ressort_fragm_onboard_cancel));
            if(FlavorConfigurator.Companion.configuration().articleFontManageUseCustomCloseButton()){
                closeButtonMamo.setVisibility(View.INVISIBLE);
            } else {
                closeButton.setVisibility(View.INVISIBLE);
            }
        } else if(getArguments().getString(PARENT_BUNDLE_TITLE).contentEquals(PARENT_PAPER_SELECTION)){
            confirm.setText(getString(R.string.configuration_ressort_fragm_confirm));
            cancel.setVisibility(View.VISIBLE);
        }
    }

}
