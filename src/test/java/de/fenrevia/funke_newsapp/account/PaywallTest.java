/*
 * Checks a premium article's paywall against the reader's sign-in and access: AccountHost opens
 * the article by ressort and title and reports whether the paywall is shown or hidden,
 * Browser.follow completes a sign-in begun from the paywall, and backend.NewsBackend.setAccess
 * grants access on the test backend. The first test signs in without access and only then grants
 * it and reopens the app; the last grants access before signing in, so the order of setAccess and
 * sign-in is what separates them. The middle test reads the arguments handed to the
 * PaywallFragment nested in the article.
 */
package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 23: the paywall on a premium article, which only the reader's access lifts. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /**
     * Title used to find the premium article in the Kultur ressort; PREMIERE_URL is its address on
     * the test backend.
     */
    private static final String PREMIERE = "Umjubelte Premiere im Stadttheater";
    private static final String PREMIERE_URL = AppHost.BACKEND + "/article/theater-premiere.html";

    /** Signed in without access the paywall stays; with access granted, the reopened app shows the article unlocked. */
    @Test
    public void onlyAccessUnlocksThePremiumArticle() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        ArticleFragment article = AccountHost.openArticle(app.get(), "Kultur", PREMIERE);
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));

        // tapTextIn searches only the article's view, so the paywall's own "Anmelden" is tapped,
        // not the side menu's.
        AccountHost.tapTextIn(article.requireView(), "Anmelden");
        Browser.follow(app);
        assertTrue(AccountHost.waitForText(app.get(), "Sie haben sich erfolgreich angemeldet."));
        // Gives the app a second after the banner to act on the sign-in before checking that the
        // paywall is still there.
        AppHost.run(1000);
        // Reads whichever article is shown now rather than reusing the fragment from before the
        // sign-in.
        assertTrue(AccountHost.paywallShown(AccountHost.currentArticle(app.get())));

        backend.NewsBackend.setAccess(AccountHost.READER, true);
        ActivityController<MainActivity> reopened = AccountHost.reopenWithAccess(app);
        ArticleFragment unlocked = AccountHost.openArticle(reopened.get(), "Kultur", PREMIERE);

        assertTrue(AppHost.runUntil(() -> AccountHost.paywallHidden(unlocked), 10000));
        assertFalse(AccountHost.paywallShown(unlocked));
        // startsWith leaves room for anything appended after the article address.
        assertTrue(AccountHost.loadedUrl(unlocked).startsWith(PREMIERE_URL));
    }

    /** The paywall inside a premium article is made for that article: its id, topic, title and share link (issue 12 item 6). */
    @Test
    public void paywallIsMadeForItsArticle() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        ArticleFragment article = AccountHost.openArticle(app.get(), "Kultur", PREMIERE);
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));

        // Takes the article's first child fragment as its paywall; the cast fails if another
        // fragment comes first.
        PaywallFragment paywall = (PaywallFragment) article.getChildFragmentManager().getFragments().get(0);

        assertEquals(article.requireArguments().getString(ArticleFragment.ARTICLE_ID), paywall.requireArguments().getString(PaywallFragment.TEASER_ARTICLE_ID));
        assertEquals("Theater", paywall.requireArguments().getString(PaywallFragment.TEASER_ARTICLE_TOPIC));
        assertEquals(PREMIERE, paywall.requireArguments().getString(PaywallFragment.TEASER_ARTICLE_TITLE));
        assertEquals(PREMIERE_URL, paywall.getShareUrl());
    }

    /** Signing in from the paywall with access unlocks the open article in place (issue 12 item 14). */
    @Test
    public void signInWithAccessUnlocksTheOpenArticle() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        // Access is granted before the sign-in here, so the sign-in itself is expected to lift the
        // paywall without a reopen.
        backend.NewsBackend.setAccess(AccountHost.READER, true);
        ArticleFragment article = AccountHost.openArticle(app.get(), "Kultur", PREMIERE);
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));

        AccountHost.tapTextIn(article.requireView(), "Anmelden");
        Browser.follow(app);

        assertTrue(AppHost.runUntil(() -> {
            // currentArticle may return null, which counts as not yet unlocked.
            ArticleFragment shown = AccountHost.currentArticle(app.get());
            return shown != null && AccountHost.paywallHidden(shown);
        }, 20000));
    }
}
