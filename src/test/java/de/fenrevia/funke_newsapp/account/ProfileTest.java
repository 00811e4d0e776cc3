/*
 * Follows the profile tab through a sign-in and a sign-out. The tab's content is read from
 * AppHost.shellChild, which switches between the signed-out and signed-in profile fragments, and
 * each switch is awaited together with a text that belongs to that state.
 */
package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin.MyProfileLoggedInFragment;
import de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin.MyProfileNotLoggedInFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 26: the profile tab, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Text shown only by the signed-out profile; the final wait pairs it with the fragment type.
     */
    private static final String SIGNED_OUT = "Melden Sie sich an, um Ihr Abo und Ihre Merkliste auf allen Geräten zu nutzen.";

    /** Signed out the tab offers the login; its login turns it into the reader's profile with welcome and badge; "Abmelden" turns it back. */
    @Test
    public void profileFollowsTheLogin() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        MainActivity activity = app.get();

        AccountHost.tapText(activity, "Profil");
        assertTrue(AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof MyProfileNotLoggedInFragment, 5000));
        assertTrue(AccountHost.shows(activity, SIGNED_OUT));

        AccountHost.tapText(activity, "Anmelden");
        Browser.follow(app);

        assertTrue(AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof MyProfileLoggedInFragment
                && AccountHost.shows(activity, "Hallo Lena!"), 20000));
        assertTrue(AccountHost.shows(activity, "Kein Abo aktiv"));

        RecyclerView options = activity.findViewById(R.id.my_profile_recyclerview);
        // Scrolls to the last option so its row is laid out and tapText can find "Abmelden"; the
        // short run lets that layout happen.
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        AppHost.run(300);
        // No browser step follows this sign-out; the tab is expected to switch back without one.
        AccountHost.tapText(activity, "Abmelden");

        assertTrue(AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof MyProfileNotLoggedInFragment
                && AccountHost.shows(activity, SIGNED_OUT), 10000));
    }
}
