/*
 * Shows the paywall for a user whose trial has expired. Its texts come from the trial-period
 * config, its styles from the paywall style config and from the app-wide button styles. The views
 * are found in onCreateView, filled in onViewCreated, and get the click listener only between
 * onResume and onPause. Select-access opens the purchase screen through the activity, login goes
 * to the auth controller, and the close arrow closes this screen. refreshContent also closes it,
 * so the notice does not stay up after a purchase or a login change.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphase;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePaywall;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

/**
 * Paywall for a user whose trial period has ended (shown instead of the bookmarks): it offers the
 * purchase screen and a login. It closes itself after a purchase or a login change; the caller
 * checks access again the next time.
 */
public class PaywallTestphaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so that setStyles can paint the background of the inflated root.
     */
    private View rootView;
    private ImageView closeButton;
    private TextView expiredText;
    private TextView optionsText;
    private Button selectAccessButton;
    private Button loginButton;
    private TextView footerText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_paywall_testphase, container, false);
        closeButton = rootView.findViewById(R.id.paywall_testphase_close);
        expiredText = rootView.findViewById(R.id.paywall_testphase_expired);
        optionsText = rootView.findViewById(R.id.paywall_testphase_options);
        selectAccessButton = rootView.findViewById(R.id.paywall_testphase_select_access);
        loginButton = rootView.findViewById(R.id.paywall_testphase_login);
        footerText = rootView.findViewById(R.id.paywall_testphase_footer);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConfigurationManager.TrialPeriod trialPeriod = ConfigurationManager.createTrialPeriod();
        // The login button's text is never set here, so it keeps the text from the layout; only
        // the other three texts come from the trial config.
        expiredText.setText(trialPeriod.getTextTrialPaywallExpired());
        optionsText.setText(trialPeriod.getTextTrialPaywallOptions());
        selectAccessButton.setText(trialPeriod.getTextTrialPaywallButtonSelectAccess());
        footerText.setText(trialPeriod.getTextPurchasePaywallFooter());
        setStyles(ConfigurationManager.createPaywallStylesConfig().getStyle());
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("PaywallTestphaseScreen");
        // Listeners live only while the screen is resumed and are removed in onPause, so a late
        // tap on a paused screen triggers nothing.
        closeButton.setOnClickListener(this);
        selectAccessButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        closeButton.setOnClickListener(null);
        selectAccessButton.setOnClickListener(null);
        loginButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by view id; the final else catches the close arrow, the only
        // other view given this listener.
        if (v.getId() == R.id.paywall_testphase_select_access) {
            naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
        } else if (v.getId() == R.id.paywall_testphase_login) {
            // Whether an auth flow really starts is decided inside maybeStartAuthProcess, not
            // here.
            App.getApplication().appAuthController.maybeStartAuthProcess();
        } else {
            closeScreen();
        }
    }

    /**
     * Called after a purchase and after a login or logout.
     */
    @Override
    public void refreshContent() {
        // The base refresh runs first and the screen then closes; without closeScreen the
        // expired-trial paywall would stay on screen after access changed.
        super.refreshContent();
        closeScreen();
    }

    private void setStyles(FirebaseStylePaywall style) {
        rootView.setBackgroundColor(LayoutUtils.parseColor(style.backgroundColor));
        // Only flavours whose configuration returns true get a white close arrow; the others keep
        // the drawable's own colours.
        if (FlavorConfigurator.Companion.configuration().testPhaseBackButtonTintWhite()) {
            ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(Color.WHITE));
        }
        ConfigUtils.setFirebaseItemStyle(expiredText, style.paywallOptionsTitle);
        // Options and footer share the product text style, so they always look alike.
        ConfigUtils.setFirebaseItemStyle(optionsText, style.product.text);
        ConfigUtils.setFirebaseItemStyle(footerText, style.product.text);
        // Button styles come from the app-wide style holder, not from the paywall style: login is
        // primary and select-access is secondary.
        ConfigUtils.setFirebaseItemStyle(loginButton, App.firebaseDataHolder.style.buttons.primaryButton);
        ConfigUtils.setFirebaseItemStyle(selectAccessButton, App.firebaseDataHolder.style.buttons.secondaryButton);
    }
}
