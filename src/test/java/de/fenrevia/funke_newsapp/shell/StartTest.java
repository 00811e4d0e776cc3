package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.cleverpush.ChannelTopic;
import com.cleverpush.CleverPush;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import backend.NewsBackend;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.splash.SplashFragment;
import de.fenrevia.funke_newsapp.presentation.page.updateapp.UpdateAppFragment;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start: splash, remote config and its error box, the forced update and the first-run onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void newProcess() throws Exception {
        // The config callback changes nothing; each test starts a new process with the unchanged
        // template.
        AppHost.newProcess(config -> { });
    }

    /** Job 1: the splash shows first, then the shell with the ressort pager, its tabs and the bottom tabs. */
    @Test
    public void splashThenShell() {
        // No first run is passed here, so the splash must be the top fragment within 10 seconds.
        ActivityController<MainActivity> app = AppHost.launch(null);
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof SplashFragment, 10000));

        AppHost.passFirstRun(app, true);

        assertTrue(app.get().getTopFragment() instanceof MainFragment);
        assertTrue(AppHost.shellChild(app.get()) instanceof RessortPagerFragment);
        // The teasers load after the shell shows; the tab titles below are checked without
        // waiting.
        assertTrue(AppHost.runUntil(() -> shown(app).contains("Stadtrat beschließt Haushalt für 2025"), 20000));
        assertTrue(shown(app).containsAll(Arrays.asList("Startseite", "Politik", "Wetter", "Nachrichten", "Meine Inhalte", "Profil")));
    }

    /** Job 2: a value changed in the remote config template shows in the app. */
    @Test
    public void remoteConfigValueShows() throws Exception {
        // Served before startPastFirstRun, so the first start already shows the changed title; the
        // old one must be gone.
        AppHost.serveConfig(config -> config.getAsJsonArray("tabBarConfiguration").get(0).getAsJsonObject().addProperty("title", "Aktuell"));

        ActivityController<MainActivity> app = Shell.startPastFirstRun();

        assertTrue(shown(app).contains("Aktuell"));
        assertFalse(shown(app).contains("Nachrichten"));
    }

    /** Job 2: without a fetchable template the app starts on the bundled config, with no error box. */
    @Test
    public void unfetchableConfigStartsOnTheBundledOne() {
        // Without the remoteconfig.url property the test expects no fetch and a start on the
        // bundled config.
        System.clearProperty("remoteconfig.url");
        ActivityController<MainActivity> app = AppHost.launch(null);

        AppHost.passFirstRun(app, true);

        assertTrue(app.get().getTopFragment() instanceof MainFragment);
        // isShown is false: the error box stays hidden.
        assertFalse(app.get().findViewById(R.id.firebase_error_container).isShown());
    }

    /** Job 2: a template whose config can't be read shows the error box; its retry loads the config once it can be read. */
    @Test
    public void unreadableConfigErrorBoxRetries() throws Exception {
        // An empty JSON array as the config value is what the test treats as unreadable.
        backend.NewsBackend.setRemoteConfigValue("config", "[]");
        ActivityController<MainActivity> app = AppHost.launch(null);
        View errorBox = app.get().findViewById(R.id.firebase_error_container);
        assertTrue(AppHost.runUntil(errorBox::isShown, 10000));

        // A readable template is served before the retry, so the retry's fetch gets it.
        AppHost.serveConfig(config -> { });
        AppHost.click(app.get(), R.id.retry_button);

        AppHost.passFirstRun(app, true);
        assertTrue(app.get().getTopFragment() instanceof MainFragment);
    }

    /** Job 3: a template that needs a newer app version shows the update screen, whose button opens the store. */
    @Test
    public void forcedUpdate() throws Exception {
        ActivityController<MainActivity> first = Shell.startPastFirstRun();
        // Served after the first start, so only the cold start below sees
        // minCompatibleVersionAndroid.
        AppHost.serveConfig(config -> config.addProperty("minCompatibleVersionAndroid", "609"));

        ActivityController<MainActivity> app = Shell.coldStart(first);

        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof UpdateAppFragment, 20000));
        assertTrue(shown(app).contains("Update erforderlich"));
        AppHost.click(app.get(), R.id.update_app_button);
        assertTrue(Shell.startedView(app.get()).endsWith("details?id=" + app.get().getPackageName()));
    }

    /**
     * Job 4: after the consent the onboarding stores the default edition, subscribes the channel's
     * default topics and shows the push channel screen.
     */
    @Test
    public void firstRunOnboarding() {
        // Set before launch so the onboarding finds them. "eilmeldungen" has defaultUnchecked
        // false and is subscribed. "sport" has defaultUnchecked true and is left out, which the
        // singleton set below checks.
        CleverPush.getInstance(RuntimeEnvironment.getApplication()).setChannelTopics(Arrays.asList(
                new ChannelTopic("eilmeldungen", false), new ChannelTopic("sport", true)));
        ActivityController<MainActivity> app = AppHost.launch(null);

        AppHost.chooseConsent(app, true);

        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof NotificationFragment, 20000));
        assertTrue(shown(app).contains("Eilmeldungen"));
        // The consent given with true turns on Snowplow tracking.
        assertTrue(App.getComponent().getDataModule().getConsentManagement().isSnowplowTrackingActivated());
        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        // The default edition is stored under both keys.
        assertEquals("hao", prefs.getStringSynchronously("CURRENT_LOCAL_EDITION_ID"));
        assertEquals("hao", prefs.getStringSynchronously(Util.getRessortIdKey("paperselection")));
        assertEquals(Collections.singleton("eilmeldungen"), PreferenceManager.getDefaultSharedPreferences(app.get())
                .getStringSet("cleverpush_subscription_topics", null));
    }

    /** Job 4: before the onboarding has chosen an edition the data module gives no ressort or user use case; after it, working ones. */
    @Test
    public void useCasesWaitForTheEdition() {
        ActivityController<MainActivity> app = AppHost.launch(null);
        assertNull(App.getComponent().getDataModule().getRessortUseCase());
        assertNull(App.getComponent().getDataModule().getUserUseCase());

        AppHost.passFirstRun(app, true);

        assertNotNull(App.getComponent().getDataModule().getRessortUseCase());
        // Calling through proves the use case exists and completes; it also clears the saved data.
        App.getComponent().getDataModule().getUserUseCase().clearAllSavedData().blockingAwait();
    }

    /** Job 2: the splash moves on to the onboarding with the config the retry loaded when its own fetch brings one it can't read. */
    @Test
    public void splashMovesOnWhenItsConfigCantBeRead() throws Exception {
        // Reads the private "fetched" field by reflection; getDeclaredField throws
        // NoSuchFieldException if it is renamed.
        Field fetched = FirebaseRemoteConfig.class.getDeclaredField("fetched");
        fetched.setAccessible(true);
        NewsBackend.setRemoteConfigValue("config", "[]");
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.runUntil(app.get().findViewById(R.id.firebase_error_container)::isShown, 10000);
        // The object the unreadable fetch left. The loop below waits until the field holds a
        // different object, compared by identity.
        Object unreadable = fetched.get(FirebaseRemoteConfig.getInstance());

        AppHost.serveConfig(config -> { });
        app.get().findViewById(R.id.retry_button).performClick();
        // The retry has its template; the main looper has not gone on to the splash yet.
        for (long end = System.currentTimeMillis() + 20000; fetched.get(FirebaseRemoteConfig.getInstance()) == unreadable && System.currentTimeMillis() < end; ) {
            // Polls in real time, up to 20 seconds, 10 ms apart. It ends on timeout without
            // failing.
            Thread.sleep(10);
        }
        // Unreadable again after the retry has its template, so the splash's own fetch gets the
        // unreadable one. The test expects the splash to go on with the retry's config.
        NewsBackend.setRemoteConfigValue("config", "[]");

        AppHost.chooseConsent(app, true);
        assertTrue(AppHost.runUntil(() -> app.get().getTopFragment() instanceof NotificationFragment, 20000));
    }

    /**
     * Job 1: the splash's structure preload on a model no load has run on yet (an edition stored)
     * succeeds; with the backend down it fails without an error left unhandled.
     */
    @Test
    public void structurePreloadOnFreshModel() throws Exception {
        // An edition is stored and the module initialised, but no load has run on the model yet.
        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("CURRENT_LOCAL_EDITION_ID", "hao");
        App.getComponent().getDataModule().init();
        List<Throwable> unhandled = new ArrayList<>();
        // Rx errors that reach the global handler are collected here instead of being thrown.
        RxJavaPlugins.setErrorHandler(unhandled::add);

        TestObserver<Boolean> preload = new RessortPagerViewModel().preload().test();
        // Waits for either a value or an error; assertValue then fails on an error.
        AppHost.runUntil(() -> preload.valueCount() + preload.errorCount() > 0, 20000);
        preload.assertValue(true);

        NewsBackend.stop();
        // A new view model after the backend stops, so nothing loaded before is reused.
        TestObserver<Boolean> offline = new RessortPagerViewModel().preload().test();
        AppHost.runUntil(() -> offline.errorCount() > 0, 20000);
        offline.assertNoValues();
        // The global handler is reset before the comparison.
        RxJavaPlugins.setErrorHandler(null);
        // List.of() equals any empty list, so this holds only if no error reached the handler.
        assertEquals(List.of(), unhandled);
    }

    private static List<String> shown(ActivityController<MainActivity> app) {
        return AppHost.shownTexts(app.get().getWindow().getDecorView());
    }
}
