package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** Job 20: an article opened from a push, a deep link or the headline widget. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEntryTest {

    private static final String DERBY = AppHost.BACKEND + "/article/sv-derby.html";
    private static final String MEDIA = AppHost.BACKEND + "/images/derby.jpg";

    /** A tapped push opens its article in the pager; the pager's bookmark keeps the push image as the wide picture too (issue 12 item 18). */
    @Test
    public void pushOpensItsArticle() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        Map<String, String> custom = new HashMap<>();
        // The push's mediaUrl is what the bookmark must keep as the wide picture.
        custom.put("mediaUrl", MEDIA);

        // Stands for the reader tapping the push.
        CleverPush.getInstance(app.get()).openNotification(
                new Notification("p1", "Eilmeldung", "Derby endet unentschieden", DERBY, MEDIA, custom));

        ArticleFragment article = AccountHost.waitForArticle(app.get());
        // Only the prefix is checked, so anything appended after the address does not fail the
        // test.
        assertTrue(AccountHost.loadedUrl(article).startsWith(DERBY));
        AppHost.click(app.get(), R.id.btn_bookmark_article);
        // The bookmarks are stored as a JSON array; after one tap it holds this single bookmark at
        // index 0.
        JsonArray bookmarks = JsonParser.parseString(AccountHost.preferences().getStringSynchronously("bookmarks_key")).getAsJsonArray();
        assertEquals(MEDIA, bookmarks.get(0).getAsJsonObject().getAsJsonObject("articleCard").get("pictureUrlWide").getAsString());
    }

    /** After the reader left the app and opened it again, a tapped push opens its article in the new screen. */
    @Test
    public void pushAfterReopeningOpensInTheNewScreen() throws Exception {
        // The first screen is destroyed before a new one launches. The push must reach the new
        // screen, not the destroyed one.
        AccountHost.start().pause().stop().destroy();
        MainActivity again = AppHost.launch(null).get();
        AccountHost.waitForTeasers(again);

        // A push without a media address and without custom data.
        CleverPush.getInstance(again).openNotification(new Notification("p3", "Eilmeldung", "Derby endet unentschieden", DERBY, "", null));

        assertTrue(AccountHost.loadedUrl(AccountHost.waitForArticle(again)).startsWith(DERBY));
    }

    /** A premium push for a reader without access opens the article behind its paywall (issue 12 item 15). */
    @Test
    public void premiumPushStaysBehindThePaywall() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        Map<String, String> custom = new HashMap<>();
        // The premium flag is passed as the string "true".
        custom.put("isPremium", "true");

        CleverPush.getInstance(app.get()).openNotification(new Notification("p2", "Plus", "Premiere im Stadttheater",
                AppHost.BACKEND + "/article/theater-premiere.html", "", custom));

        ArticleFragment article = AccountHost.waitForArticle(app.get());
        // The paywall appears only after the article has loaded, hence the wait.
        assertTrue(AppHost.runUntil(() -> AccountHost.paywallShown(article), 20000));
    }

    /** A newsapp:// link opens the linked page in the pager, over https when the link names no scheme. */
    @Test
    public void deepLinkOpensItsPage() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();

        deliver(app, new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://localhost:8095/article/sv-derby.html")));

        ArticleFragment article = AccountHost.waitForArticle(app.get());
        assertTrue(AccountHost.loadedUrl(article).startsWith("https://localhost:8095/article/sv-derby.html"));
    }

    /** A notification that hands only a "url" extra opens that page in the pager (issue 12 item 7). */
    @Test
    public void urlOnlyPushOpensItsPage() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();

        // An explicit intent to MainActivity whose only payload is the url extra.
        deliver(app, new Intent(app.get(), MainActivity.class).putExtra("url", DERBY));

        ArticleFragment article = AccountHost.waitForArticle(app.get());
        assertTrue(AccountHost.loadedUrl(article).startsWith(DERBY));
    }

    /** The widget's "openArticle" opens the tapped headline; its "openAllHeadlinesTeasers" returns to the first ressort and is tracked. */
    @Test
    public void widgetOpensArticleAndHeadlines() throws Exception {
        ActivityController<MainActivity> app = AccountHost.start();
        ArticleCard card = new ArticleCard("", "Derby endet unentschieden", DERBY, false, DERBY, "");

        deliver(app, new Intent("openArticle").putExtra("articleCard", card).putExtra("ressortId", "sport"));

        ArticleFragment article = AccountHost.waitForArticle(app.get());
        assertTrue(AccountHost.loadedUrl(article).startsWith(DERBY));

        // Back leaves the article for the teasers.
        app.get().onBackPressed();
        AccountHost.waitForTeasers(app.get());
        AccountHost.tapTextIn(app.get().findViewById(R.id.pager_tab_strip), "Politik");
        ViewPager pager = app.get().findViewById(R.id.ressort_viewpager);
        // Politik is the second tab, index 1, so a later return to 0 can be seen.
        assertEquals(1, pager.getCurrentItem());

        deliver(app, new Intent("openAllHeadlinesTeasers").putExtra("id", "home"));

        assertTrue(AppHost.runUntil(() -> pager.getCurrentItem() == 0, 5000));
        // The tracking event is looked for among the events the backend received.
        assertTrue(AppHost.runUntil(() -> backend.NewsBackend.snowplowEvents().stream()
                .anyMatch(event -> event.contains("schlagzeilen_widget_alle_schlagzeilen_click")), 10000));
    }

    /** The system hands an intent to the running singleTask activity: it pauses, gets the intent and resumes. */
    private static void deliver(ActivityController<MainActivity> app, Intent intent) {
        // The activity is paused before the new intent and resumed after it, as the system does on
        // a device.
        app.pause();
        app.newIntent(intent);
        app.resume();
        AppHost.run(300);
    }
}
