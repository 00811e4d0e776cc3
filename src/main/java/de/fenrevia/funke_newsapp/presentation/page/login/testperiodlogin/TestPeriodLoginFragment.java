/*
 * Binds its views in onCreateView and fills them in onViewCreated from a TestPeriodLoginConfig
 * built fresh each time. onResume attaches the three click listeners and onPause removes them, so
 * onClick runs only while the screen is in front. onClick routes by view id, and refreshContent
 * closes the screen after a state change.
 */
package de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

/**
 * "Log in to start the trial": opened from the paywall's trial option when
 * config.testPeriodLoginScreenEnabled is set. Login runs through AppAuth in the browser, as on the
 * paywall; registration opens config.registerUrl in the browser. The backend decides about the
 * trial; this screen closes once the login state changed.
 */
public class TestPeriodLoginFragment extends BaseFragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView title;
    private TextView loginHint;
    private Button loginButton;
    private Button registerButton;
    /**
     * Set in onViewCreated and read in onClick; the register button is visible only when this is
     * non-empty, so a click always has a URL.
     */
    private String registerUrl;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_period_login, container, false);
        closeButton = rootView.findViewById(R.id.test_period_login_close);
        title = rootView.findViewById(R.id.test_period_login_title);
        loginHint = rootView.findViewById(R.id.test_period_login_hint);
        loginButton = rootView.findViewById(R.id.test_period_login_button);
        registerButton = rootView.findViewById(R.id.test_period_login_register);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConfigurationManager.TestPeriodLoginConfig config = ConfigurationManager.createTestPeriodLoginConfig();
        registerUrl = config.getRegisterUrl();
        title.setText(config.getTextLoginTitle());
        loginHint.setText(config.getLoginHint());
        loginButton.setVisibility(config.isLoginEnabled() ? View.VISIBLE : View.GONE);
        // A null or empty registerUrl hides the button, for example when the config has no
        // registration link.
        registerButton.setVisibility(registerUrl != null && !registerUrl.isEmpty() ? View.VISIBLE : View.GONE);

        // The flavour's caps setting applies to both buttons alike.
        boolean allCaps = FlavorConfigurator.Companion.configuration().loginScreenUseAllCaps();
        loginButton.setAllCaps(allCaps);
        registerButton.setAllCaps(allCaps);
        // App.firebaseDataHolder and its style must already be loaded here.
        ConfigUtils.setFirebaseItemStyle(loginButton, App.firebaseDataHolder.style.buttons.primaryButton);
        ConfigUtils.setFirebaseItemStyle(registerButton, App.firebaseDataHolder.style.buttons.secondaryButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the browser counts as another screen view.
        TrackingUtils.trackScreenView("TestPeriodLoginScreen");
        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so that no tap is handled once the screen has left the
        // foreground.
        closeButton.setOnClickListener(null);
        loginButton.setOnClickListener(null);
        registerButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.test_period_login_button) {
            // The screen stays open during login; it closes through refreshContent when the login
            // state changes.
            App.getApplication().appAuthController.maybeStartAuthProcess();
        } else if (v.getId() == R.id.test_period_login_register) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl)));
        } else {
            closeScreen();
        }
    }

    /**
     * Called after a login or logout (and after a purchase).
     */
    @Override
    public void refreshContent() {
        super.refreshContent();
        // super runs first so the base refresh completes before the screen is closed.
        closeScreen();
    }
}
