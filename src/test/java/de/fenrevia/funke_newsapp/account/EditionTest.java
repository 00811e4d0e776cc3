package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Job 27: choosing the local edition in the side menu. */
@RunWith(RobolectricTestRunner.class)
public class EditionTest {

    /** "Ausgabe wählen" lists the editions; choosing "Landausgabe" stores it and the restarted app shows that edition's ressorts. */
    @Test
    public void choosingAnEditionReloadsTheApp() throws Exception {
        // AccountHost.start brings the app up with its default config. The later steps assume that
        // config offers both "Stadtausgabe" and "Landausgabe".
        ActivityController<MainActivity> app = AccountHost.start();
        AccountHost.openSettingsMenu(app.get());

        AccountHost.tapText(app.get(), "Ausgabe wählen");
        // runUntil returns false when the 10000 ms pass without the condition holding. assertTrue
        // then fails instead of the test hanging.
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof ConfigurationRessortFragment
                && AccountHost.shows(app.get(), "Landausgabe"), 10000));
        assertTrue(AccountHost.shows(app.get(), "Stadtausgabe"));
        AccountHost.tapText(app.get(), "Landausgabe");
        AppHost.click(app.get(), R.id.config_confirm);

        // Confirming an edition starts a new MainActivity rather than updating this one. This
        // waits for that Intent so it can be replayed below.
        Intent restart = Browser.waitForStartedActivity(app.get(), MainActivity.class.getName());
        // The old activity is torn down before the restarted one is built, so the two never run
        // side by side.
        app.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        AccountHost.waitForTeasers(restarted);

        // "land" is the id stored for "Landausgabe". The assertion fails if the confirm only
        // changed the screen and did not store the choice.
        assertEquals("land", AccountHost.preferences().getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
        // The tab strip order must match exactly. A list equal in content but in another order
        // fails.
        assertEquals(Arrays.asList("Startseite", "Region", "Politik", "Sport"),
                AppHost.shownTexts(restarted.findViewById(R.id.pager_tab_strip)));
    }

    /** With no edition marked default, the first run stores none; the side menu's choice then stores the tapped one. */
    @Test
    public void editionIsChosenWhenNoneIsDefault() throws Exception {
        // Only the first edition loses its default flag. The test relies on no other edition being
        // marked default.
        ActivityController<MainActivity> app = AppHost.start(config -> config.getAsJsonArray("localEditions")
                .get(0).getAsJsonObject().addProperty("isDefault", false), true);

        chooseLandEdition(app);
        assertEquals("land", AccountHost.preferences().getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
    }

    /** A bottom tab's ressort page without a ressort id stays open while an edition is chosen. */
    @Test
    public void ressortTabWithoutIdOutlivesEditionChoice() throws Exception {
        // Index 1 of tabBarConfiguration is the bottom tab tapped below as "Sport". Removing its
        // ressortId gives it a ressort page without an id.
        ActivityController<MainActivity> app = AccountHost.start(config -> config.getAsJsonArray("tabBarConfiguration")
                .get(1).getAsJsonObject().remove("ressortId"));
        AccountHost.tapTextIn(app.get().findViewById(R.id.bottom_navigation), "Sport");

        // There is no assertion. The test fails only if the edition choice throws or never
        // restarts the app while that page is open.
        chooseLandEdition(app);
    }

    /** Chooses "Landausgabe" under "Ausgabe wählen" in the side menu and waits for the app's restart. */
    private static void chooseLandEdition(ActivityController<MainActivity> app) {
        AccountHost.openSettingsMenu(app.get());
        AccountHost.tapText(app.get(), "Ausgabe wählen");
        // Waits for the list to appear, since it may be filled after the tap returns.
        assertTrue(AppHost.runUntil(() -> AccountHost.shows(app.get(), "Landausgabe"), 10000));
        AccountHost.tapText(app.get(), "Landausgabe");
        AppHost.click(app.get(), R.id.config_confirm);
        Browser.waitForStartedActivity(app.get(), MainActivity.class.getName());
    }
}
