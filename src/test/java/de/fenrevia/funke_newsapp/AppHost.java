package de.fenrevia.funke_newsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.provider.FirebaseInitProvider;

import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;

import net.consentmanager.sdk.consentlayer.ConsentLayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a phone does and Robolectric doesn't, for the tests and the start: the news
 * backend stand-in, the manifest's content providers, the launcher intent, the main looper run
 * while background work finishes, and the user's taps on the first-run screens.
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

    /** Creates the manifest's providers, as a phone does before the app runs, then launches the app. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "de.fenrevia.funke_newsapp.firebaseinitprovider");
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            sleep(50);
        }
        return false;
    }

    /** Runs the main looper for the given time, letting delayed work and background threads finish. */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /**
     * First run: accepts or rejects everything in the consent layer, then confirms the push
     * channel screen of the onboarding, and waits until the main screen is on top.
     */
    public static void passFirstRun(ActivityController<MainActivity> app, boolean acceptConsent) {
        chooseConsent(app, acceptConsent);
        runUntil(() -> topFragment(app.get()) instanceof de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment, 20000);
        click(app.get(), R.id.config_confirm);
        runUntil(() -> topFragment(app.get()) instanceof MainFragment, 20000);
    }

    /** Answers the consent layer the app opened, as the user would, and returns to the app. */
    public static void chooseConsent(ActivityController<MainActivity> app, boolean acceptAll) {
        Intent started = null;
        long end = System.currentTimeMillis() + 20000;
        while (started == null && System.currentTimeMillis() < end) {
            run(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app.get()).getNextStartedActivity();
            }
            if (next != null && ConsentLayerActivity.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        if (started == null) {
            throw new AssertionError("the consent layer was not opened");
        }
        app.pause();
        ActivityController<ConsentLayerActivity> layer = Robolectric.buildActivity(ConsentLayerActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(acceptAll ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        run(100);
        layer.pause().stop().destroy();
        app.resume();
        run(200);
    }

    public static Fragment topFragment(MainActivity activity) {
        return activity.getTopFragment();
    }

    /** The screen shown in the shell: the newest child of MainFragment. */
    public static Fragment shellChild(MainActivity activity) {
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
                    found = child;
                }
            }
        }
        return found;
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
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
