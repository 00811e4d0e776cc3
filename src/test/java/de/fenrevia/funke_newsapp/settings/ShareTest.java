/*
 * Robolectric tests that bring MainActivity to a screen with a share control, click that control
 * and inspect the chooser Intent the activity started. Each test starts through Menu.start(true)
 * and waits for the target fragment. It then calls Menu.drainStarted right before the click,
 * because sharedIntent reads only the next activity the Robolectric shadow recorded as started.
 * The article test builds its expected text from the live config's sharing template instead of a
 * fixed string, so it follows whatever texts the config serves.
 */
package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigSharingText;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: sharing an article from the pager and a web page from the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The same string is tapped to open the article and expected in place of the [title]
     * placeholder, so it must match the teaser title the backend serves.
     */
    private static final String TEASER = "Stadtrat beschließt Haushalt für 2025";

    /** The pager's share button offers the article with the config's sharing template filled in. */
    @Test
    public void sharesArticleWithConfiguredTemplate() throws Exception {
        MainActivity activity = Menu.start(true).get();
        // The boolean from runUntil is ignored here, so a teaser that never appears within 20000
        // ms only surfaces as a failure in the tap or the pager wait that follow.
        AppHost.runUntil(() -> AppHost.findText(activity.getWindow().getDecorView(), TEASER) != null, 20000);
        AppHost.tapText(activity.getWindow().getDecorView(), TEASER);
        AppHost.runUntil(() -> activity.getTopFragment() instanceof ArticlePagerFragment, 10000);
        // A further second is run after the pager is on top, before the share area is clicked.
        AppHost.run(1000);
        Menu.drainStarted(activity);

        AppHost.click(activity, R.id.share_click_area);

        Intent send = sharedIntent(activity);
        FirebaseConfigSharingText texts = App.getFirebaseDataHolder().config.firebaseConfigSharingText;
        String url = "https://localhost:8095/article/stadtrat-haushalt.html";
        // The config's shareWithLongText flag picks the template: with it true and a long text of
        // "[title] – [url]", the expected text is TEASER, then " – ", then the article address.
        String template = texts.getShareWithLongText() ? texts.getLongText() : texts.getShortText();
        assertEquals(texts.getSubjectLine(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(template.replace("[title]", TEASER).replace("[url]", url), send.getStringExtra(Intent.EXTRA_TEXT));
        // Needed besides the equality above, because a template without [url] would make both
        // sides of that equality equal and still pass.
        assertTrue("the shared text carries the article's link", send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }

    /** The web page's share button offers the page's address. */
    @Test
    public void sharesWebPageAddress() throws Exception {
        MainActivity activity = Menu.start(true).get();
        Menu.openMenuLink(activity, "Impressum");
        AppHost.runUntil(() -> activity.getTopFragment() instanceof WebsiteFragment, 5000);
        Menu.drainStarted(activity);

        AppHost.click(activity, R.id.website_share_click_area);

        // The web page share carries only the bare page address as its text, with no template and
        // no subject checked.
        assertEquals("http://localhost:8095/page/impressum.html", sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fails with "no chooser was started" when nothing was started, then requires ACTION_CHOOSER
     * wrapping an ACTION_SEND of type text/plain in EXTRA_INTENT, and returns that inner Intent.
     */
    private static Intent sharedIntent(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no chooser was started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }
}
