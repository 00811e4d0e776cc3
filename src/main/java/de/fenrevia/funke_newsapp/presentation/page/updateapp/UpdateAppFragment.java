/*
 * Shows the screen that asks the user to update the app. onCreateView binds the title, the
 * description and the store button, and creates a presenter. The presenter is attached in onStart
 * and detached in onStop, so it only talks to the fragment while the fragment is visible. Button
 * clicks reach the presenter as a Clickable only between onResume and onPause, and the presenter
 * drives the screen through draw and openPlayStore. draw takes the texts and text styles from the
 * view model. It takes the background from the remote style config when that config has a
 * gradient.
 */
package de.fenrevia.funke_newsapp.presentation.page.updateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.List;

public class UpdateAppFragment extends BaseFragment implements UpdateAppView, View.OnClickListener {

    public static UpdateAppFragment newInstance() {
        return new UpdateAppFragment();
    }

    private UpdateAppPresenter presenter;
    private View rootView;
    private TextView updateAppTitle;
    private TextView updateDescription;
    private Button openPlayStoreButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment machinery adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_update_app, container, false);
        openPlayStoreButton = rootView.findViewById(R.id.update_app_button);
        updateAppTitle = rootView.findViewById(R.id.update_app_title);
        updateDescription = rootView.findViewById(R.id.update_app_description);

        // Created here so the field is set before onStart attaches it; each new view gets a new
        // presenter.
        presenter = new UpdateAppPresenter();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("UpdateAppScreen");
        // Registered here and cleared in onPause, so a tap while the fragment is paused never
        // reaches the presenter.
        openPlayStoreButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
    }


    @Override
    public void onPause() {
        openPlayStoreButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(UpdateAppViewModel viewModel) {
        updateAppTitle.setText(viewModel.title);
        updateDescription.setText(viewModel.description);

        setStyles(viewModel.style);

        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        // Every link of the remote style chain is checked, because any level of the config may be
        // absent.
        if (firebaseDataHolder !=null && firebaseDataHolder.style !=null &&
                firebaseDataHolder.style.forceUpdateView !=null &&
                firebaseDataHolder.style.forceUpdateView.backgroundGradient !=null &&
                firebaseDataHolder.style.forceUpdateView.backgroundGradient.colors !=null) {

            List<String> colors = firebaseDataHolder.style.forceUpdateView.backgroundGradient.colors;
            // Only the first two colours are used. With zero or one colour the background stays as
            // the layout defines it, and the solid-colour branch below does not run either.
            if(colors.size()>1) {
                LayoutUtils.setGradientBackground(rootView, colors.get(0), colors.get(1));
            }
        } else {
            // This fallback only runs when the gradient config is missing, and it assumes
            // viewModel.style is not null.
            rootView.setBackgroundColor(LayoutUtils.parseColor(viewModel.style.backgroundColor));
        }
    }

    @Override
    public void openPlayStore() {
        // getActivity is null while the fragment is not attached, and then no intent can be
        // started.
        Context context = getActivity();

        if (context == null) {
            return;
        }

        final String appPackageName = context.getPackageName();
        // The store app's market scheme is tried first. If no installed activity handles it,
        // ActivityNotFoundException makes the code open the same details page by web address
        // instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view id and tag are passed on, so the presenter decides by id what the click
        // means.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    /**
     * Expects a non-null style; a null headline or text item is skipped inside
     * setFirebaseItemStyle.
     */
    private void setStyles(FirebaseStyleModelView firebaseStyle) {
        ConfigUtils.setFirebaseItemStyle(updateAppTitle, firebaseStyle.headline);
        ConfigUtils.setFirebaseItemStyle(updateDescription, firebaseStyle.text);
    }

}
