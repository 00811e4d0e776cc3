package de.fenrevia.funke_newsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snowplowanalytics.snowplow.Snowplow;

import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.util.CookieHelper;

import net.consentmanager.sdk.consentlayer.ConsentLayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The host's part that a phone does and Robolectric doesn't, for the tests and the start: the news
 * backend stand-in, a new process, the manifest's content providers, the launcher intent, the main
 * looper run while background work finishes, the drawn frames, and the user's taps.
 */
public final class AppHost {

    public static final String BACKEND = "http://localhost:8095";

    private AppHost() {
    }

    /** Starts the backend stand-in and points the remote config stand-in at its template. */
    public static void startBackend() throws Exception {
        backend.NewsBackend.start();
        backend.NewsBackend.trustCertificate();
        System.setProperty("remoteconfig.url", BACKEND + "/remoteconfig");
    }

    /** Serves the bundled config, changed by the edit, as the remote config template's "config". */
    public static void serveConfig(Consumer<JsonObject> edit) throws Exception {
        // A relative path, so the tests must run with the module directory as their working
        // directory.
        JsonObject config = JsonParser.parseString(Files.readString(Path.of("src/main/assets/firebase/config.json"))).getAsJsonObject();
        edit.accept(config);
        // The whole edited JSON is served as a single string value under "config".
        backend.NewsBackend.setRemoteConfigValue("config", config.toString());
    }

    /**
     * Clears what a new process would not have: the app's component and static state, which an
     * earlier test method of the class left, and the SDK stand-ins' instances.
     */
    public static void newProcess() throws Exception {
        // The component goes first; the fields below are static, so without resetting them they
        // would outlive a test method in the same JVM.
        App.removeApplicationComponentForAppRestart();
        for (Field field : new Field[]{ConfigurationManager.class.getDeclaredField("instance"),
                FirebaseRemoteConfig.class.getDeclaredField("instance"), CookieHelper.class.getDeclaredField("cookieHelper")}) {
            // setAccessible lets a private static field be written; for a static field the object
            // argument is ignored, so null is passed.
            field.setAccessible(true);
            field.set(null, null);
        }
        App.firebaseDataHolder = null;
        App.structure = null;
        RessortPagerViewModel.activeBottomNavigationTab = null;
        Snowplow.removeAllTrackers();
    }

    /** A new process, with the backend started and serving the bundled config changed by the edit. */
    public static void newProcess(Consumer<JsonObject> configEdit) throws Exception {
        // Cleared first, so the backend and config are in place before anything of the app runs
        // again.
        newProcess();
        startBackend();
        serveConfig(configEdit);
    }

    /** In a new process, with the backend serving the edited config, launches the app and passes the first run. */
    public static ActivityController<MainActivity> start(Consumer<JsonObject> configEdit, boolean acceptConsent) throws Exception {
        newProcess(configEdit);
        ActivityController<MainActivity> app = launch(null);
        passFirstRun(app, acceptConsent);
        return app;
    }

    /** Creates the manifest's providers, as a phone does before the app runs, then launches the app. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // On a phone this provider sets up FirebaseApp before the app runs. The authority is the
        // package name plus ".firebaseinitprovider".
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "de.fenrevia.funke_newsapp.firebaseinitprovider");
        if (intent == null) {
            // The intent a launcher sends; getLaunchIntentForPackage gives null when no launcher
            // activity is declared.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        // setup runs create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout is wall-clock time because background threads run in real time, while the
        // main looper's clock only moves through idleFor.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // idle runs only what is due now. idleFor then moves the looper clock 50 ms so delayed
            // posts fall due, and the sleep gives background threads real time to post back.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        return false;
    }

    /** Runs the main looper for the given time, letting delayed work and background threads finish. */
    public static void run(long millis) {
        // The condition never holds, so this runs the full time: run(300) moves the looper about
        // 300 ms, in 50 ms steps.
        runUntil(() -> false, millis);
    }

    /**
     * First run: accepts or rejects everything in the consent layer, then confirms the push
     * channel screen of the onboarding, and waits until the main screen is on top.
     */
    public static void passFirstRun(ActivityController<MainActivity> app, boolean acceptConsent) {
        chooseConsent(app, acceptConsent);
        // The result is ignored; if the screen never comes, the click below fails with "no shown
        // view".
        runUntil(() -> topFragment(app.get()) instanceof de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment, 20000);
        click(app.get(), R.id.config_confirm);
        runUntil(() -> topFragment(app.get()) instanceof MainFragment, 20000);
    }

    /** Answers the consent layer the app opened, as the user would, and returns to the app. */
    public static void chooseConsent(ActivityController<MainActivity> app, boolean acceptAll) {
        Intent started = null;
        long end = System.currentTimeMillis() + 20000;
        // The layer may be started from the application or from the activity, so both queues of
        // started activities are polled, for up to 20 s.
        while (started == null && System.currentTimeMillis() < end) {
            run(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app.get()).getNextStartedActivity();
            }
            // getNextStartedActivity removes the intent it returns, so other activities started
            // meanwhile are dropped here.
            if (next != null && ConsentLayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        if (started == null) {
            throw new AssertionError("the consent layer was not opened");
        }
        // Paused first, as on a phone, where the app leaves the foreground while the layer is
        // shown.
        app.pause();
        ActivityController<ConsentLayerActivity> layer = Robolectric.buildActivity(ConsentLayerActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(acceptAll ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        // The layer is taken down before the app resumes, so the app handles the choice as on a
        // return from another activity.
        layer.pause().stop().destroy();
        app.resume();
        run(200);
    }

    public static Fragment topFragment(MainActivity activity) {
        return activity.getTopFragment();
    }

    /** The screen shown in the shell: the newest child of MainFragment. */
    public static Fragment shellChild(MainActivity activity) {
        // Looked up by class name as tag, so MainFragment must be added under that tag.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        if (main == null) {
            return null;
        }
        FragmentManager children = main.getChildFragmentManager();
        List<Fragment> fragments = children.getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Clicks the shown view with the given id, as a tap. */
    public static void click(Activity activity, int id) {
        // Searched from this window's decor view only, so views in dialogs, which have their own
        // windows, are not found.
        View view = findShown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        run(300);
    }

    /** The last shown view with the id (the one on top), or null. */
    public static View findShown(View root, int id) {
        View found = null;
        // A hidden view hides its whole subtree, so the walk stops here; isShown is also false for
        // a view that is not attached.
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            found = root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = findShown(group.getChildAt(i), id);
                if (child != null) {
                    // Later children overwrite earlier ones: the last child is drawn on top.
                    found = child;
                }
            }
        }
        return found;
    }

    /** The first shown text view under the root with exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        // The whole text must match, case included; styled text is compared as a plain string.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text once it is shown: the innermost clickable view that holds it takes the tap. */
    public static void tapText(View root, String text) {
        // The result is ignored; the null check below fails the test instead.
        runUntil(() -> findText(root, text) != null, 30000);
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no shown text " + text);
        }
        // Climbs to the first clickable ancestor, where a real tap would end up. If there is none,
        // the topmost ancestor that is a View gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(500);
    }

    /**
     * Draws the view's frames for the time, as the screen would: slides (the drawer, a pager) and
     * view animations (such as the refresh spinner's) move on only while their view is drawn.
     */
    public static void frames(View view, long millis) {
        // At least 1×1, because createBitmap throws for a zero size, such as that of a view not
        // yet laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        try {
            // The view must be attached: otherwise mAttachInfo is null, and attachInfo.getClass()
            // below throws.
            Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
            attachInfoField.setAccessible(true);
            Object attachInfo = attachInfoField.get(view);
            Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            // 16 ms steps, about 60 frames a second: 500 ms gives 32 frames.
            for (long drawn = 0; drawn < millis; drawn += 16) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                // Animations take their progress from the drawing time, so it is set to the
                // advanced looper clock before each draw.
                drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
                view.draw(canvas);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        run(100);
    }

    /** The texts of the shown views, top to bottom in the view tree's order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped. The walk is depth-first, with the parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The shown dialog, if any. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog: an earlier one still showing beneath it is not returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again for any code that checks it later.
            Thread.currentThread().interrupt();
        }
    }
}
