package de.fenrevia.funke_newsapp.content;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A reader's hands and eyes on the content screens: starts the app past its first run, finds the
 * shown ressort page and its rows, taps texts and pulls lists, and waits for what should appear.
 */
final class Reader {

    /**
     * Milliseconds that await and rowWith wait before failing.
     */
    private static final long TIMEOUT = 30000;

    private Reader() {
    }

    /** Starts the app in a new process on the bundled config and answers the first run as a user. */
    static ActivityController<MainActivity> start() throws Exception {
        return AppHost.start(config -> { }, true);
    }

    /** Puts the device on a connected Wi-Fi network, on which the app preloads its ressorts. */
    static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network, with subtype 0, marked available.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static View screen(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Runs the app until the supplier gives a value, and returns it. */
    static <T> T await(String what, Supplier<T> value) {
        // After a timeout the value is read once more; null then fails with what was awaited.
        AppHost.runUntil(() -> value.get() != null, TIMEOUT);
        T found = value.get();
        if (found == null) {
            throw new AssertionError("not shown: " + what);
        }
        return found;
    }

    /** The fragment on top of the activity once it is of the type. */
    static <T extends Fragment> T onTop(MainActivity activity, Class<T> type) {
        return await(type.getSimpleName() + " on top", () -> {
            Fragment top = activity.getTopFragment();
            // A fragment on top whose view is not created yet does not count.
            return type.isInstance(top) && top.getView() != null ? type.cast(top) : null;
        });
    }

    /** Taps the teaser with the title on the shown ressort page and gives the article pager. */
    static ArticlePagerFragment openTeaser(MainActivity activity, String title) {
        tapRow(teasers(shownPage(activity)), title);
        return onTop(activity, ArticlePagerFragment.class);
    }

    /** The article the pager shows: its current, resumed page, once it has asked to load a URL. */
    static ArticleFragment shownArticle(ArticlePagerFragment pager) {
        return await("shown article", () -> {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                // The pager holds neighbouring pages too; only the resumed page that has loaded a
                // URL is the shown one.
                if (page instanceof ArticleFragment && page.isResumed() && loadedUrl(page) != null) {
                    return (ArticleFragment) page;
                }
            }
            return null;
        });
    }

    /** The URL the article page's web view was last asked to load, or null. */
    static String loadedUrl(Fragment article) {
        WebView web = article.requireView().findViewById(R.id.article_web_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Swipes the pager one page on with a finger, right to left. */
    static void swipeLeft(View pager) {
        // Starts at 90% of the width and makes 10 moves of 8%, 10 ms apart, ending at 10%: on 1000
        // px, from 900 to 100.
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10L, MotionEvent.ACTION_MOVE, x - step * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
        // Lets the pager settle on the next page.
        AppHost.frames(pager.getRootView(), 800);
    }

    /** Taps the bottom tab with the title. */
    static void tapBottomTab(MainActivity activity, String title) {
        // The bottom navigation's first child holds the item views, one per tab.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            BottomNavigationItemView item = (BottomNavigationItemView) menu.getChildAt(i);
            // Compares text with the CharSequence title, whatever its type.
            if (title.contentEquals(item.getItemData().getTitle())) {
                item.performClick();
                AppHost.run(500);
                return;
            }
        }
        throw new AssertionError("no bottom tab " + title);
    }

    /**
     * Closes the article pager, opens "Meine Inhalte" and its tab with the title, and gives the
     * tab's list (the view with the id).
     */
    static RecyclerView myContentList(MainActivity activity, String tab, int listId) {
        // The article pager is left first; the bottom tabs are used from the main screen.
        AppHost.click(activity, R.id.back_click_area);
        onTop(activity, MainFragment.class);
        tapBottomTab(activity, "Meine Inhalte");
        MyContentPagerFragment myContent = await("Meine Inhalte", () -> AppHost.shellChild(activity) instanceof MyContentPagerFragment
                ? (MyContentPagerFragment) AppHost.shellChild(activity) : null);
        AppHost.tapText(myContent.requireView(), tab);
        AppHost.frames(screen(activity), 600);
        // findShown gives null until the tab's list is shown, so this waits for it.
        return await(tab, () -> (RecyclerView) AppHost.findShown(myContent.requireView(), listId));
    }

    /** Opens the side menu, unless it is open, with the toolbar's menu button and gives its view. */
    static View openMenu(MainActivity activity) {
        AppHost.frames(screen(activity), 400);
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        // Tapping the menu button on an open menu would close it.
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
            ArrayList<View> buttons = new ArrayList<>();
            // The navigation button has no id here; it is found by its content description.
            toolbar.findViewsWithText(buttons, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            buttons.get(0).performClick();
            AppHost.frames(screen(activity), 600);
        }
        return activity.findViewById(R.id.fragment_menu);
    }

    /** The page the ressort pager shows. */
    static RessortFragment shownPage(MainActivity activity) {
        ViewPager pager = await("ressort pager", () -> (ViewPager) AppHost.findShown(screen(activity), R.id.ressort_viewpager));
        // The pager has no adapter until the ressorts are set, so null waits.
        return await("ressort page", () -> pager.getAdapter() == null ? null
                : ((RessortPagerAdapter) pager.getAdapter()).getFragmentAtPosition(pager.getCurrentItem()));
    }

    /** The fragment's teaser list once it holds rows. */
    static RecyclerView teasers(Fragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.ressort_recyclerview);
        // Waits for at least one row, so a list that stays empty fails after 30 seconds.
        await("teasers of " + fragment, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null);
        return list;
    }

    /** Scrolls the list to the row and gives its holder. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Rows off screen have no holder; the scroll and a short idle lay the row out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return await("row " + position, () -> list.findViewHolderForAdapterPosition(position));
    }

    /** The kinds of the rows' holders, top to bottom. */
    static List<Class<?>> rowKinds(RecyclerView list) {
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            kinds.add(row(list, i).getClass());
        }
        return kinds;
    }

    /** The texts of every row, top to bottom. */
    static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(AppHost.shownTexts(row(list, i).itemView));
        }
        return texts;
    }

    /** The first row that shows the text, scrolled into view. */
    static RecyclerView.ViewHolder rowWith(RecyclerView list, String text) {
        // Rescans the whole list until the deadline, running the app 200 ms between scans, as rows
        // may arrive late.
        long end = System.currentTimeMillis() + TIMEOUT;
        do {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = row(list, i);
                if (AppHost.shownTexts(row.itemView).contains(text)) {
                    return row;
                }
            }
            AppHost.run(200);
        } while (System.currentTimeMillis() < end);
        // The message lists every row's texts to show what was there instead.
        throw new AssertionError("no row with " + text + " in " + rowTexts(list));
    }

    /** Scrolls the list to the first row showing the text and taps the row. */
    static void tapRow(RecyclerView list, String text) {
        rowWith(list, text).itemView.performClick();
        // Gives the tap's screen change time to start.
        AppHost.run(300);
    }

    /** Pulls the view down from its top edge with a finger, as to refresh. */
    static void pullDown(View view) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // 12 moves of 60 px pull 720 px down from y = 10, to y = 730.
        float y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 12; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, MotionEvent.ACTION_MOVE, x, y + step * 60, 0));
        }
        // Real animations only for the release, so the refresh indicator can run; reset in finally
        // so other steps keep the default.
        ShadowView.setUseRealViewAnimations(true);
        try {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, y + 720, 0));
            AppHost.frames(view, 1000);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

}
