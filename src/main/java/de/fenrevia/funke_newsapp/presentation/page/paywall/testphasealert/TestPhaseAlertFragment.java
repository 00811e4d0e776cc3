/*
 * Shows a modal that counts the trial days left, read from the "daysLeft" fragment argument and
 * worded through a plurals resource. The title and all styles come from the trial alert config.
 * The background is a two-colour gradient when the config gives at least two gradient colours, and
 * a flat colour otherwise. The close button is wired only while the screen is resumed, and it
 * leaves the modal by sending the activity back.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.List;

/**
 * Modal telling a user in the trial period how many days are left ("daysLeft" argument). It is
 * styled like the update dialog and closes with its button or back.
 */
public class TestPhaseAlertFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView title;
    private TextView daysLeftText;
    private Button closeButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_test_phase_alert, container, false);
        title = rootView.findViewById(R.id.test_phase_alert_title);
        daysLeftText = rootView.findViewById(R.id.test_phase_alert_days_left);
        closeButton = rootView.findViewById(R.id.test_phase_alert_button);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConfigurationManager.TrialAlertConfig config = ConfigurationManager.createTrialAlertConfig();
        // If the bundle has no "daysLeft", getInt returns 0 and the text takes the plural form for
        // zero; a fragment with no arguments at all throws here.
        int daysLeft = requireArguments().getInt("daysLeft");

        title.setText(config.getTrialAlertTitle());
        // daysLeft is used twice: as the quantity that picks the plural form and as the number put
        // into the text, so in English 1 picks the singular form and 3 the plural one.
        daysLeftText.setText(getResources().getQuantityString(R.plurals.test_phase_alert_days_left, daysLeft, daysLeft));
        setStyles(config);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("TestPhaseAlertScreen");
        // The listener is attached only while the screen is resumed and removed in onPause, so a
        // paused modal ignores taps.
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        closeButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Any click here comes from the close button, the only view that gets this listener.
        naActivity().goBack();
    }

    private void setStyles(ConfigurationManager.TrialAlertConfig config) {
        FirebaseStyleModelView style = config.getModalViewStyles();
        // As in the update dialog: a gradient of the first two colours, else the plain colour.
        List<String> colors = style.backgroundGradient != null ? style.backgroundGradient.colors : null;
        // With no gradient or fewer than two colours, the plain background colour is used; with
        // three or more colours, only the first two are drawn.
        if (colors != null && colors.size() > 1) {
            LayoutUtils.setGradientBackground(rootView, colors.get(0), colors.get(1));
        } else {
            rootView.setBackgroundColor(LayoutUtils.parseColor(style.backgroundColor));
        }
        ConfigUtils.setFirebaseItemStyle(title, style.headline);
        ConfigUtils.setFirebaseItemStyle(daysLeftText, style.text);
        // The close button takes the primary button style from the same trial alert config.
        ConfigUtils.setFirebaseItemStyle(closeButton, config.getButtonStyles().primaryButton);
    }
}
