/*
 * Shows a dialog with a title, a short description and a full description. newInstance stores
 * these as arguments, onCreate reads them back into a DetailedInfoPresenter, and the presenter
 * calls back through draw and close. onCreateView caches the views, and onViewCreated then applies
 * colors and text styles from the paywall configuration. The presenter is attached in onStart and
 * detached in onStop. Click listeners live only between onResume and onPause, and each click
 * reaches the presenter as a Clickable carrying the view's id and tag.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

public class DetailedInfoFragment extends DialogFragment implements View.OnClickListener, DetailedInfoView {


    /**
     * close looks the fragment up by this tag, so the fragment must be added under it or close
     * will never pop it.
     */
    public static final String TAG = "DetailedInfoFragment";

    /**
     * newInstance writes under these keys and onCreate reads them back, so renaming only one side
     * makes onCreate read null texts.
     */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String FULL_DESCRIPTION = "fullDescription";

    private View rootView;
    private ImageView closeArea;
    private View detailedInfoCurtain;
    private TextView detailedInfoTitle;
    private TextView detailedInfoShortDescription;
    private TextView detailedInfoFullDescription;
    private LinearLayout detailedInfoFullDescriptionContainer;
    private LinearLayout detailedInfoContainer;

    private DetailedInfoPresenter presenter;

    /**
     * The texts go into the argument Bundle rather than fields, so they are still there when the
     * system recreates the fragment; null texts are stored as they are.
     */
    public static DetailedInfoFragment newInstance(String title, String shortDescription, String fullDescription) {
        DetailedInfoFragment result = new DetailedInfoFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TITLE,title);
        arguments.putString(DESCRIPTION,shortDescription);
        arguments.putString(FULL_DESCRIPTION,fullDescription);
        result.setArguments(arguments);

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs the arguments set by newInstance, because getArguments is dereferenced
        // directly. One presenter is built per fragment instance, before any view exists.
        presenter = new DetailedInfoPresenter(getArguments().getString(TITLE), getArguments().getString(DESCRIPTION), getArguments().getString(FULL_DESCRIPTION));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment hands the view back and the framework adds it
        // to the container itself.
        rootView = inflater.inflate(R.layout.fragment_detailed_info, container, false);

        closeArea = rootView.findViewById(R.id.detailed_info_close_area);
        detailedInfoCurtain = rootView.findViewById(R.id.detailed_info_curtain);
        detailedInfoTitle = rootView.findViewById(R.id.detailed_info_title);
        detailedInfoShortDescription = rootView.findViewById(R.id.detailed_info_short_description);
        detailedInfoFullDescription = rootView.findViewById(R.id.detailed_info_full_description);

        detailedInfoContainer = rootView.findViewById(R.id.detailed_info_container);
        detailedInfoFullDescriptionContainer = rootView.findViewById(R.id.detailed_info_full_description_container);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Styling runs after onCreateView, so every cached view field is already set when
        // setStyles uses it.
        ConfigurationManager.PaywallStylesConfig paywallStylesConfig = ConfigurationManager.createPaywallStylesConfig();
        setStyles(paywallStylesConfig);
    }

    /**
     * Any exception, such as a missing style section or an unparsable color, is caught and
     * printed. The steps after the failing one are then skipped, so those views keep their layout
     * defaults.
     */
    private void setStyles(ConfigurationManager.PaywallStylesConfig paywallStylesConfig){
        try {
            FirebaseStylePaywall firebaseStylePaywall = paywallStylesConfig.getStyle();

            int backgroundColor = LayoutUtils.parseColor(firebaseStylePaywall.backgroundColor);
            rootView.setBackgroundColor(backgroundColor);

            ConfigUtils.setFirebaseItemStyle(detailedInfoTitle, firebaseStylePaywall.infoOverlay.title);
            ConfigUtils.setFirebaseItemStyle(detailedInfoShortDescription, firebaseStylePaywall.infoOverlay.description);
            ConfigUtils.setFirebaseItemStyle(detailedInfoFullDescription, firebaseStylePaywall.infoOverlay.text);


            // A GradientDrawable is used so the box gets rounded corners as well as its configured
            // fill; setCornerRadius takes pixels, so the radius does not scale with screen
            // density.
            GradientDrawable backgroundGradient = new GradientDrawable();
            backgroundGradient.setCornerRadius(5f);
            int backgroundColorBox = LayoutUtils.parseColor(firebaseStylePaywall.infoOverlay.backgroundColorBox);
            backgroundGradient.setColor(backgroundColorBox);
            detailedInfoContainer.setBackground(backgroundGradient);

            int backgroundColorInfoOverlay = LayoutUtils.parseColor(firebaseStylePaywall.infoOverlay.backgroundColorBox2);
            detailedInfoFullDescriptionContainer.setBackgroundColor(backgroundColorInfoOverlay);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back to the dialog from the background counts as
        // another screen view.
        TrackingUtils.trackScreenView("DetailedInfoScreen");

        // Listeners are attached here and removed in onPause, so clicks made while paused never
        // reach the presenter.
        closeArea.setOnClickListener(this);
        detailedInfoCurtain.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with detach in onStop, so the presenter only holds the view while the fragment is
        // started.
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        closeArea.setOnClickListener(null);
        detailedInfoCurtain.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // The presenter decides what a click means from the id and tag alone.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public void close() {
        // Pops only when the fragment registered under TAG is a DetailedInfoFragment. popBackStack
        // removes the top back-stack entry, and it does so asynchronously.
        FragmentManager parentFragmentManager = getParentFragmentManager();
        if(parentFragmentManager != null) {
            Fragment fragment = parentFragmentManager.findFragmentByTag(TAG);
            if (fragment instanceof DetailedInfoFragment) {
                parentFragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void draw(DetailedInfoViewModel viewModel) {
        // This uses the text views cached in onCreateView, so it must not be called before the
        // view exists.
        detailedInfoTitle.setText(viewModel.title);
        detailedInfoShortDescription.setText(viewModel.description);
        detailedInfoFullDescription.setText(viewModel.fullDescription);
    }
}
