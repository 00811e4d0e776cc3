package de.fenrevia.funke_newsapp.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The shell tests' host steps: a start past the first run, a cold start after the system ended
 * the app, the network state, the bottom tabs and the user's swipes.
 */
final class Shell {

    /**
     * Static helpers only; never instantiated.
     */
    private Shell() {
    }

    /** Starts the backend, launches the app and passes the first run as a user. */
    static ActivityController<MainActivity> startPastFirstRun() throws Exception {
        // Starts the backend itself, so callers need not start it first.
        AppHost.startBackend();
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.passFirstRun(app, true);
        return app;
    }

    /** The user leaves the app, the system ends its process, and the user starts it again. */
    static ActivityController<MainActivity> coldStart(ActivityController<MainActivity> app) throws Exception {
        // The old activity goes through pause, stop and destroy before the process is replaced;
        // the next launch then finds nothing of it alive.
        app.pause().stop().destroy();
        AppHost.newProcess();
        return AppHost.launch(null);
    }

    /** The device's network, as Robolectric's connectivity service reports it. */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the detailed state and the plain state are set, so a check of either agrees. The
        // type is wifi and the network is reported available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The address of the last page the app opened in another app (ACTION_VIEW), or null. */
    static String startedView(Activity activity) {
        String address = null;
        // getNextStartedActivity drains the started queue. The last ACTION_VIEW wins, other
        // intents are dropped, and a second call finds nothing until another page is opened.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                address = intent.getDataString();
            }
        }
        return address;
    }

    /** The bottom tab with the title. */
    static BottomNavigationItemView tab(MainActivity activity, String title) {
        // The first child of bottom_navigation holds one item view per tab; the casts throw if
        // that layout changes.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menu.getChildAt(i);
            // contentEquals because the item title is a CharSequence; the match is exact and
            // case-sensitive.
            if (title.contentEquals(item.getItemData().getTitle())) {
                return item;
            }
        }
        throw new AssertionError("no bottom tab " + title);
    }

    static void tapTab(MainActivity activity, String title) {
        tab(activity, title).performClick();
        // Half a second for the tab's screen to replace the old one.
        AppHost.run(500);
    }

    /** A finger drags across the view from right to left, as a swipe to the next page. */
    static void swipeLeft(View view) {
        // With a width of 1000, the finger goes down at 800, moves ten times by 60 to 200, 10 ms
        // apart, and lifts there at 110 ms: 60% of the width in 110 ms. All events share the down
        // time as their start.
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.8f;
        float step = view.getWidth() * 0.06f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, from - i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, from - 10 * step, y, 0));
        // Runs frames for a second so the pager finishes settling on its new page.
        AppHost.frames(view.getRootView(), 1000);
    }
}
