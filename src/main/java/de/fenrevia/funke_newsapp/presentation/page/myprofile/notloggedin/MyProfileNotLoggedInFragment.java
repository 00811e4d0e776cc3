/*
 * Shows the profile tab to a user who is not logged in, taking its texts and colours from the
 * remote config. The views are looked up in onCreateView and then filled and styled in
 * onViewCreated from one ConfigurationManager object. They only react to taps between onResume and
 * onPause. A tap on login goes to the app's auth controller. A tap on register opens the
 * configured URL through an ACTION_VIEW intent and does nothing when that URL is null or empty.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedIn;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccountNotLoggedIn;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

/**
 * The profile tab of a user who is not logged in: a welcome text, a login button (AppAuth in the
 * browser, as on the paywall) and a register button (config.registerUrl in the browser).
 */
public class MyProfileNotLoggedInFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MyProfileNotLoggedInFragment.class.getSimpleName();

    /**
     * Kept so that onViewCreated can set the background colour on the inflated root.
     */
    private View rootView;
    private TextView headline;
    private Button loginButton;
    private Button registerButton;

    public static MyProfileNotLoggedInFragment newInstance() {
        return new MyProfileNotLoggedInFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myprofile_not_logged_in, container, false);
        headline = rootView.findViewById(R.id.my_profile_not_logged_in_headline);
        loginButton = rootView.findViewById(R.id.my_profile_not_logged_in_login);
        registerButton = rootView.findViewById(R.id.my_profile_not_logged_in_register);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Texts, the tab style and the shared button styles all come from this one config object;
        // login gets the primary button style, register the secondary one.
        ConfigurationManager.MyAccountNotLoggedInConfig config = ConfigurationManager.createMyAccountNotLoggedInConfig();
        FirebaseConfigUserAccountDefinitionNotLoggedIn texts = config.getFirebaseConfigUserAccountDefinitionNotLoggedIn();
        FirebaseStyleUserAccountNotLoggedIn style = config.getFirebaseStyleUserAccountNotLoggedIn();

        headline.setText(texts.welcomeText);
        loginButton.setText(texts.loginButtonText);
        registerButton.setText(texts.registerButtonText);

        rootView.setBackgroundColor(LayoutUtils.parseColor(style.backgroundColor));
        ConfigUtils.setFirebaseItemStyle(headline, style.headline);
        ConfigUtils.setFirebaseItemStyle(loginButton, config.getFirebaseStyleButtons().primaryButton);
        ConfigUtils.setFirebaseItemStyle(registerButton, config.getFirebaseStyleButtons().secondaryButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("MyProfileNotLoggedInScreen");
        // Listeners are attached only while the screen is resumed and are cleared in onPause, so a
        // tap that reaches a paused screen starts neither login nor the browser.
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        loginButton.setOnClickListener(null);
        registerButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, and the view id tells them apart; a view with any
        // other id does nothing.
        if (v.getId() == R.id.my_profile_not_logged_in_login) {
            App.getAuthController().maybeStartAuthProcess();
        } else if (v.getId() == R.id.my_profile_not_logged_in_register) {
            String registerUrl = App.getFirebaseDataHolder().config.registerUrl;
            // A missing or empty register URL turns the tap into a no-op instead of parsing an
            // empty Uri.
            if (registerUrl != null && !registerUrl.isEmpty()) {
                // ACTION_VIEW leaves the choice of the app that opens the link to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl)));
            }
        }
    }
}
