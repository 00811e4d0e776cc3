/*
 * Signs in and out through the app's OpenID flow the way a reader would: AccountHost opens the
 * side menu and taps its entries, Browser.follow and Browser.back carry the flow through the
 * browser's part, and AppHost.runUntil polls until a banner or menu text changes or its limit
 * passes. The banner helper turns the login status view into a string that is empty while hidden,
 * so "no banner" is a plain equality check. The restart test keeps the AuthState and its access
 * token, marks the tokens due, and relaunches in a new process before checking the refresh and
 * what was stored.
 */
package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.auth.AppAuthController;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import net.openid.appauth.AuthState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 22: logging in and out through the OpenID sign-in, with the status banner and the side menu's account entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The menu's "Anmelden" signs in (banner, entry "Abmelden"); its "Abmelden" signs out (banner, entry "Anmelden"). */
    @Test
    public void logsInAndOutFromTheMenu() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        MainActivity activity = app.get();
        AccountHost.openSettingsMenu(activity);

        AccountHost.tapText(activity, "Anmelden");
        Browser.follow(app);

        // The banner is awaited first and the menu entry after it with a shorter limit, since the
        // entry is only checked once the sign-in has been reported.
        assertTrue(AppHost.runUntil(() -> banner(activity).equals("Sie haben sich erfolgreich angemeldet."), 20000));
        assertTrue(AppHost.runUntil(() -> AccountHost.shows(activity, "Abmelden"), 5000));
        // Checked at once, because the wait above has already seen the new entry.
        assertFalse(AccountHost.shows(activity, "Anmelden"));

        AccountHost.tapText(activity, "Abmelden");
        Browser.follow(app);

        assertTrue(AppHost.runUntil(() -> banner(activity).equals("Sie haben sich erfolgreich abgemeldet."), 20000));
        assertTrue(AppHost.runUntil(() -> AccountHost.shows(activity, "Anmelden"), 5000));
        assertFalse(AccountHost.shows(activity, "Abmelden"));
    }

    /** A sign-in the reader breaks off in the browser leaves the app signed out, without a banner. */
    @Test
    public void cancelledSignInChangesNothing() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        MainActivity activity = app.get();
        AccountHost.openSettingsMenu(activity);

        AccountHost.tapText(activity, "Anmelden");
        // Backing out of the browser abandons the sign-in; a fixed run follows because a condition
        // on something staying absent would hold immediately and prove nothing.
        Browser.back(app);
        AppHost.run(2000);

        // An empty string means the status container is not visible, as banner() reports it.
        assertEquals("", banner(activity));
        assertTrue(AccountHost.shows(activity, "Anmelden"));
    }

    /** After a restart the signed-in reader's due tokens are refreshed and stored, and the reloaded reader is handed on to the screens. */
    @Test
    public void restartRefreshesStoresAndHandsOnTheReader() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        AccountHost.logInFromMenu(app);
        AuthState state = App.getAuthController().getAuthState();
        String used = state.getAccessToken();
        // Marks the kept state's tokens as due so the next start has to refresh them; used holds
        // the old token for the comparison below.
        state.setNeedsTokenRefresh(true);
        app.pause().stop().destroy();
        // The activity is destroyed first and a new process is simulated after it, so the relaunch
        // runs the app's startup path again.
        AppHost.newProcess();

        MainActivity activity = AppHost.launch(null).get();
        MainViewModel main = new ViewModelProvider(activity).get(MainViewModel.class);

        // Boolean.TRUE.equals copes with the LiveData still holding null; TRUE is taken as the
        // sign that the reloaded reader reached the screens.
        assertTrue(AppHost.runUntil(() -> Boolean.TRUE.equals(main.refreshUserSettings.getValue()), 20000));
        assertNotEquals(used, state.getAccessToken());
        // Deserializing the saved JSON and comparing its token with the live one shows the
        // refreshed state was written to preferences, not only kept in memory.
        String stored = activity.getSharedPreferences(AppAuthController.AUTH_SHARED_PREFS, Context.MODE_PRIVATE).getString(AppAuthController.AUTH_KEY, null);
        assertEquals(state.getAccessToken(), AuthState.jsonDeserialize(stored).getAccessToken());
    }

    /**
     * Returns the status message only while its container is VISIBLE, else an empty string,
     * whatever text the hidden view still holds.
     */
    private static String banner(MainActivity activity) {
        View container = activity.findViewById(R.id.login_status_container);
        TextView text = activity.findViewById(R.id.login_status_message_text);
        return container.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }
}
