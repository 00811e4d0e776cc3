package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user status and trial rules the paywall and the profile rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccessRulesTest {

    /** The trial's days left are whole days to the end date (unix seconds), cut down; no end date counts as an ended trial. */
    @Test
    public void trialDaysAreWholeDaysToTheEndDate() {
        // 36 h ahead is 129600 s, or 1.5 days. Cut down to whole days this gives 1, and the few
        // milliseconds before the call cannot push it below 1.
        long inThirtySixHours = System.currentTimeMillis() / 1000 + 36 * 3600;

        assertEquals(1, new User("4711", "Lena", "Leser", false, "", String.valueOf(inThirtySixHours)).getDaysUntilTrialEnd());
        assertTrue(new User("4711", "Lena", "Leser", false, "", "").getDaysUntilTrialEnd() <= 0);
    }

    /**
     * Without Google Play billing the app records no subscription; a pending payment and a
     * cancelled purchase leave the premium article locked and show no banner.
     */
    @Test
    public void onlyAPaidPurchaseSubscribes() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        // Before any purchase there is no subscription, and the purchase list is null rather than
        // empty.
        assertFalse(ConfigurationManager.getInstance().isUserActiveSubscription());
        assertNull(ConfigurationManager.getInstance().getUserInAppPurchaseList());
        ArticleFragment article = AccountHost.openArticle(app.get(), "Kultur", "Umjubelte Premiere im Stadttheater");
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));

        // A purchase still waiting for payment.
        Purchases.deliver(app.get(), Purchases.pending("abo_monat"));
        // The item is marked as bought, but the response code reports a cancel; the subscription
        // must still not be recorded.
        Purchases.deliver(app.get(), BillingClient.BillingResponseCode.USER_CANCELED, Purchases.bought("abo_jahr"));
        // Gives the app time to handle both deliveries before the checks.
        AppHost.run(1000);

        assertFalse(ConfigurationManager.getInstance().isUserActiveSubscription());
        assertNull(AppHost.shownDialog());
        // Asks for the resumed article page again instead of reusing the one found above, in case
        // the page shown was rebuilt after the deliveries.
        assertTrue(AccountHost.paywallShown(AccountHost.currentArticle(app.get())));
    }
}
