/*
 * Tests of AppRate's rating prompt. One runs end to end, through cold starts against a config the
 * backend serves, and two run directly on an AppRate that the appRate helper builds. The
 * end-to-end test reads articles with readArticle across starts until the configured count is
 * reached. The direct tests set the article and day thresholds and call
 * checkIntervalAndMaybeShowRatingPopup, then look for the dialog through AppHost.shownDialog. The
 * @Before hook starts each test in a new process.
 */
package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigAppRate;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.util.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 33: the rating prompt after enough read articles and days, as the config sets them (AppRate). */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    /** Once the configured number of articles is read, the next start asks for a rating; "rate" opens the store. */
    @Test
    public void promptAfterReadArticles() throws Exception {
        // The backend must run before the config is served, and a threshold of 2 articles and 0
        // days leaves the article count as the only condition.
        AppHost.startBackend();
        AppHost.serveConfig(config -> {
            JsonObject appRate = config.getAsJsonObject("firebaseConfigAppRate");
            appRate.addProperty("articlesReadUntilPrompt", 2);
            appRate.addProperty("daysUntilPrompt", 0);
        });
        ActivityController<MainActivity> first = Shell.startPastFirstRun();
        // The first article is read; the second start then shows the shell without a dialog,
        // because one read is below the threshold of 2.
        readArticle(first.get());

        ActivityController<MainActivity> second = Shell.coldStart(first);
        assertTrue(AppHost.runUntil(() -> second.get().getTopFragment() instanceof MainFragment, 20000));
        AppHost.run(1000);
        assertNull(AppHost.shownDialog());
        // The second read reaches the threshold of 2, so the third start shows the prompt.
        readArticle(second.get());

        ActivityController<MainActivity> next = Shell.coldStart(second);
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() != null, 20000));
        AlertDialog prompt = (AlertDialog) AppHost.shownDialog();
        assertEquals("Gefällt Ihnen die App?", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button is the "rate" choice; the run that follows lets the store Intent be
        // started.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(300);
        // The opened view must end in the store's details query for this app's package name.
        assertTrue(Shell.startedView(next.get()).endsWith("details?id=" + next.get().getPackageName()));
    }

    /** Enough articles are not enough while the configured days have not passed. */
    @Test
    public void promptWaitsForTheDays() {
        // An article threshold of 0 is met at once, but 3 days cannot have passed on a freshly
        // built AppRate, so no dialog appears.
        AppRate appRate = appRate(0, 3);

        appRate.checkIntervalAndMaybeShowRatingPopup();

        assertNull(AppHost.shownDialog());
    }

    /** After the user chose to rate, the prompt never shows again. */
    @Test
    public void noPromptAfterRating() {
        // With both thresholds at 0, the first check shows the prompt at once; choosing rate must
        // then block the second check.
        AppRate appRate = appRate(0, 0);
        appRate.checkIntervalAndMaybeShowRatingPopup();
        ((AlertDialog) AppHost.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs briefly so the click's effects settle before the second check.
        AppHost.run(100);

        appRate.checkIntervalAndMaybeShowRatingPopup();

        assertNull(AppHost.shownDialog());
    }

    /**
     * Builds an enabled config with the given thresholds and a set title and button text. A bare
     * AppCompatActivity hosts the dialog, and the app's own preferences module stores AppRate's
     * state.
     */
    private static AppRate appRate(int articles, int days) {
        FirebaseConfigAppRate config = new FirebaseConfigAppRate();
        config.enabled = true;
        config.articlesReadUntilPrompt = articles;
        config.daysUntilPrompt = days;
        config.title = "Gefällt Ihnen die App?";
        config.rateButtonText = "Jetzt bewerten";
        // setup() drives the activity to resumed, so a dialog can be shown on it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return new AppRate(new ConfigurationManager.AppRatingConfig(config), activity,
                App.getComponent().getDataModule().getSharedPreferencesModule());
    }

    /**
     * Opens the teaser's article and leaves it with back, which the end-to-end test counts as one
     * read per call.
     */
    private static void readArticle(MainActivity activity) {
        String teaser = "Stadtrat beschließt Haushalt für 2025";
        AppHost.runUntil(() -> AppHost.shownTexts(activity.getWindow().getDecorView()).contains(teaser), 20000);
        AppHost.tapText(activity.getWindow().getDecorView(), teaser);
        // Unlike the first wait, this one is asserted, so a missing pager fails here instead of in
        // a later start.
        assertTrue(AppHost.runUntil(() -> activity.getTopFragment() instanceof ArticlePagerFragment, 10000));
        activity.onBackPressed();
        AppHost.run(500);
    }
}
