package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin.TestPeriodLoginFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 25: the trial screens: the paywall after the trial, the trial's days-left alert and the login that starts a trial. */
@RunWith(RobolectricTestRunner.class)
public class TrialScreensTest {

    /** With plus bookmarks, a signed-in reader without access and without trial gets the trial-ended paywall, whose "Zugang wählen" opens the shop. */
    @Test
    public void endedTrialPaywallLeadsToTheShop() throws Exception {
        // Making bookmarks a premium feature puts "Merkliste" behind the trial paywall.
        ActivityController<MainActivity> app = AccountHost.start(config ->
                config.getAsJsonObject("bookmarkSettings").addProperty("isPremiumFeature", true));
        // The signed-in reader has neither access nor a trial, which is what makes this the
        // trial-ended paywall.
        AccountHost.logInFromMenu(app);
        AccountHost.openSettingsMenu(app.get());

        AccountHost.tapText(app.get(), "Merkliste");

        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof PaywallTestphaseFragment, 5000));
        assertTrue(AccountHost.shows(app.get(), "Ihre Testphase ist abgelaufen."));
        assertTrue(AccountHost.shows(app.get(), "Wählen Sie ein Abo, um weiterzulesen."));
        AccountHost.tapText(app.get(), "Zugang wählen");
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof PurchaseFragment, 5000));
    }

    /**
     * The alert the article pager opens for a running trial (a "daysLeft" argument) tells the days
     * left and closes with its button. No sign-in gives a trial end date, so it is opened here as
     * the pager opens it.
     */
    @Test
    public void trialAlertTellsTheDaysLeft() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        Bundle arguments = new Bundle();
        // The alert reads the days left from this argument. 3 must come back as "noch 3 Tage".
        arguments.putInt("daysLeft", 3);
        TestPhaseAlertFragment alert = new TestPhaseAlertFragment();
        alert.setArguments(arguments);

        // Opened the same way the article pager opens it, since no sign-in provides a trial end
        // date.
        app.get().openFragmentBottomTopInBottomOut(alert);
        AppHost.run(500);

        assertTrue(AccountHost.shows(app.get(), "Ihre Testphase endet bald"));
        assertTrue(AccountHost.shows(app.get(), "noch 3 Tage"));
        AppHost.click(app.get(), R.id.test_phase_alert_button);
        // Checked right after the click without running the loop, so the close must take effect
        // during the click.
        assertFalse(app.get().getTopFragment() instanceof TestPhaseAlertFragment);
    }

    /** The paywall's trial option (option B) opens the trial login screen when config.testPeriodLoginScreenEnabled is set. */
    @Test
    public void paywallTrialOptionOpensTheTrialLogin() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        ArticleFragment article = AccountHost.openArticle(app.get(), "Kultur", "Umjubelte Premiere im Stadttheater");
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));

        // Option B is the trial option. It leads to the trial login only while
        // testPeriodLoginScreenEnabled is set in the config.
        AppHost.click(app.get(), R.id.paywall_option_b_button);

        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof TestPeriodLoginFragment, 5000));
        // The 14 days come from the trial login screen's text.
        assertTrue(AccountHost.shows(app.get(), "Melden Sie sich an und lesen Sie 14 Tage kostenlos."));
    }
}
