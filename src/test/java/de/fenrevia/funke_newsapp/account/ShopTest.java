package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 24: the shop (subscriptions and the day pass) and a purchase Google Play delivers, with the banner after it. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The paywall's "Abo kaufen" opens the shop with its texts and, billing being unavailable, no
     * products; a subscription bought closes the shop, shows the banner and unlocks the article.
     */
    @Test
    public void subscriptionFromThePaywallUnlocksTheArticle() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        ArticleFragment article = AccountHost.openArticle(app.get(), "Kultur", "Umjubelte Premiere im Stadttheater");
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));

        AccountHost.tapTextIn(article.requireView(), "Abo kaufen");
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof PurchaseFragment, 5000));
        assertTrue(AccountHost.shows(app.get(), "Alle Artikel lesen"));
        assertTrue(AccountHost.shows(app.get(), "Das Abo verlängert sich automatisch und ist jederzeit kündbar."));
        // Billing is unavailable in the test, so the product list stays empty while the texts
        // still show.
        assertEquals(0, ((ViewGroup) app.get().findViewById(R.id.purchase_products)).getChildCount());

        // There is no Play Store here. The purchase is handed straight to the app's listener as
        // Play would deliver it.
        Purchases.deliver(app.get(), Purchases.bought("abo_monat"));

        // The shop closes back to the article pager it was opened from.
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof ArticlePagerFragment, 5000));
        assertTrue(AppHost.runUntil(() -> banner("Vielen Dank für Ihren Kauf!"), 5000));
        assertTrue(AppHost.runUntil(() -> {
            ArticleFragment shown = AccountHost.currentArticle(app.get());
            return shown != null && AccountHost.paywallHidden(shown);
        }, 10000));
    }

    /** A day pass bought from the menu's shop records when it was bought, which starts its 24 hours. */
    @Test
    public void dayPassRecordsItsPurchaseTime() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        AccountHost.openSettingsMenu(app.get());
        AccountHost.tapText(app.get(), "Abo kaufen");
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof PurchaseFragment, 5000));

        // The stored time must fall between these two readings, which bracket the delivery.
        long before = System.currentTimeMillis();
        Purchases.deliver(app.get(), Purchases.bought("tagespass"));
        long after = System.currentTimeMillis();

        // 0 is returned when nothing was stored, and it fails the range check.
        long dayPass = AccountHost.preferences().getLongSynchronously("DayPassPurchaseTime", 0L);
        assertTrue(dayPass >= before && dayPass <= after);
        assertTrue(AppHost.runUntil(() -> banner("Vielen Dank für Ihren Kauf!"), 5000));
    }

    private static boolean banner(String title) {
        Dialog dialog = AppHost.shownDialog();
        // Null when no dialog is shown. The title is searched in the whole dialog window.
        return dialog != null && AccountHost.findText(dialog.getWindow().getDecorView(), title) != null;
    }
}
