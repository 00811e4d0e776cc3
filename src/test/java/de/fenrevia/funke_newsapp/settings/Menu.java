package de.fenrevia.funke_newsapp.settings;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;


import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.tracking.TrackingFragment;

import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The user's ways through the app that the settings tests share: the first run, the side menu
 * opened with the toolbar's button (its slide is driven by drawing the window, as a screen does),
 * its two tabs and their entries, and taps on shown texts.
 */
final class Menu {

    /**
     * Only static helpers, so never instantiated.
     */
    private Menu() {
    }

    /** Starts the backend stand-in, launches the app anew and passes the first run with this consent. */
    static ActivityController<MainActivity> start(boolean acceptConsent) throws Exception {
        AppHost.startBackend();
        ActivityController<MainActivity> app = launchNew();
        AppHost.passFirstRun(app, acceptConsent);
        // Every later step taps views of the main screen, so the run fails here with a clear
        // message rather than later on a missing view.
        if (!(app.get().getTopFragment() instanceof MainFragment)) {
            throw new AssertionError("the main screen was not reached");
        }
        return app;
    }

    /** Launches the app as a new process would: the static fields an earlier test method left are cleared. */
    static ActivityController<MainActivity> launchNew() throws Exception {
        // Without this, statics left by an earlier test method would make the launch skip the
        // first run or reuse old state.
        AppHost.newProcess();
        return AppHost.launch(null);
    }

    /** Runs the main looper and draws the window, so animations driven by drawing finish too. */
    static boolean settle(MainActivity activity, BooleanSupplier condition, long timeoutMillis) {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of 0, which the window has before its first
        // layout, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        return AppHost.runUntil(() -> {
            // Each round draws the window once, which advances the drawer's slide. The looper
            // alone would leave it halfway.
            root.draw(canvas);
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    /** Opens the side menu with the toolbar's menu button. */
    static void openDrawer(MainActivity activity) {
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        // Every ImageButton child of the toolbar is clicked, and the menu button is among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Throws rather than returning false, so a test stops at the step that failed.
        if (!settle(activity, main::isDrawerOpened, 5000)) {
            throw new AssertionError("the side menu did not open");
        }
    }

    /** Opens the side menu's settings tab and taps the entry with this title. */
    static void openSettingsEntry(MainActivity activity, String title) {
        openDrawer(activity);
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The second tab of the side menu holds the settings.
        tabs.getTabWidget().getChildAt(1).performClick();
        // Gives the tab switch time to show the settings list before its rows are searched.
        AppHost.run(300);
        tapRow(activity, R.id.menu_settings_recycler_view, title);
    }

    /** Opens the privacy settings from the side menu and waits for their tracking systems. */
    static void openPrivacy(MainActivity activity) {
        openSettingsEntry(activity, "Datenschutz");
        AppHost.runUntil(() -> activity.getTopFragment() instanceof TrackingFragment
                && AppHost.findText(activity.getWindow().getDecorView(), "CleverPush") != null, 5000);
    }

    /** Opens the side menu's ressorts tab and taps the link with this title. */
    static void openMenuLink(MainActivity activity, String title) {
        openDrawer(activity);
        tapRow(activity, R.id.menu_ressorts_recycler_view, title);
    }

    private static void tapRow(MainActivity activity, int listId, String title) {
        // Throws an AssertionError when no row shows the title.
        View row = rowWithText(activity.findViewById(listId), title);
        row.performClick();
        // The condition is never true, so the full 600 ms are drawn, letting the drawer close and
        // the chosen screen appear.
        settle(activity, () -> false, 600);
    }

    /** The row of the list that shows this text, scrolled into view. */
    static View rowWithText(RecyclerView list, String text) {
        // Starting at the top also finds rows that an earlier search scrolled out above.
        list.scrollToPosition(0);
        AppHost.run(100);
        // At most 20 scrolls of half a list height, then the search gives up with an
        // AssertionError.
        for (int page = 0; page < 20; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            // Scrolling half a height brings a row cut off at the edge fully into view on the next
            // pass. The Math.max(1, ...) moves a list that has no height yet.
            list.scrollBy(0, Math.max(1, list.getHeight() / 2));
            AppHost.run(100);
        }
        throw new AssertionError("no row " + text);
    }

    /** The switch in the row of the push channel or tracking system with this title on the screen on top. */
    static CompoundButton switchOf(MainActivity activity, String title) {
        View top = activity.getTopFragment().requireView();
        View list = top.findViewById(R.id.configuration_list);
        // The push channel screen has configuration_list. The privacy screen does not, and its
        // rows are in recyclelist.
        View row = rowWithText(list != null ? (RecyclerView) list : top.findViewById(R.id.recyclelist), title);
        // Climbing from the title's own view finds the nearest toggle, which belongs to this row
        // and not to a neighbour inside the same group.
        row = AppHost.findText(row, title);
        while (row.findViewById(R.id.list_item_notification_channel_toggle) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.list_item_notification_channel_toggle);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            // Only the whole text counts. A title that merely contains the text does not match.
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Forgets the activities the app started so far, so the next one started is the one looked for. */
    static void drainStarted(MainActivity activity) {
        // Each call removes the intent it returns, so the loop ends once both queues are empty.
        // Starts made through the application land in the second queue.
        while (shadowOf(activity).getNextStartedActivity() != null
                || shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // earlier starts
        }
    }

    /** The app's preferences, as its screens read them. */
    static SharedPreferencesModule prefs() {
        return App.getComponent().getDataModule().getSharedPreferencesModule();
    }
}
