package de.fenrevia.funke_newsapp.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The host's and the user's part in the account tests: a new process with a started app on its
 * first ressort, taps on shown texts and the side menu, frames drawn while the menu slides, the
 * shown article and its paywall, a sign-in from the menu and a return to the app.
 */
final class AccountHost {

    /** The sample reader the sign-in stand-in signs in ("evolverid"). */
    static final String READER = "4711";

    private AccountHost() {
    }

    /** Starts the backend stand-in and the app in a new process, passes the first run and waits for the teasers. */
    static ActivityController<MainActivity> start() throws Exception {
        // A no-op edit, so the bundled config is served unchanged.
        return start(config -> { });
    }

    /** As start(), with the bundled config changed by the edit served as the remote config. */
    static ActivityController<MainActivity> start(Consumer<JsonObject> editConfig) throws Exception {
        // The new process comes first; the access, the browser and the launch below all belong to
        // it.
        AppHost.newProcess(editConfig);
        // The reader starts without access; tests that need access grant it later and reopen the
        // app.
        backend.NewsBackend.setAccess(READER, false);
        // AppAuth looks for a browser when a sign-in starts, so one must be installed before the
        // first sign-in.
        Browser.install();
        ActivityController<MainActivity> app = AppHost.launch(null);
        AppHost.passFirstRun(app, true);
        waitForTeasers(app.get());
        return app;
    }

    static void waitForTeasers(MainActivity activity) {
        if (!AppHost.runUntil(() -> teasersShown(activity), 30000)) {
            // The top fragment, the shell child and the shown texts go into the message to show
            // where the start stopped.
            throw new AssertionError("no teasers shown; top " + activity.getTopFragment() + " shell " + AppHost.shellChild(activity)
                    + " texts " + AppHost.shownTexts(activity.getWindow().getDecorView()));
        }
    }

    /**
     * All three must hold: the main fragment is on top with no article over it, the shell shows
     * the ressort pager, and a list shows items.
     */
    private static boolean teasersShown(MainActivity activity) {
        return activity.getTopFragment() instanceof MainFragment
                && AppHost.shellChild(activity) instanceof RessortPagerFragment
                && hasTeasers(activity.getWindow().getDecorView());
    }

    private static boolean hasTeasers(View view) {
        // The cast assumes the view with this id is a RecyclerView. isShown is false if the view
        // or any parent is not visible.
        if (view.getId() == R.id.ressort_recyclerview && view.isShown() && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasTeasers(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the shown view with exactly this text (the last one in the window), or its clickable parent. */
    static void tapText(Activity activity, String text) {
        tapTextIn(activity.getWindow().getDecorView(), text);
    }

    static void tapTextIn(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no shown text \"" + text + "\" in " + AppHost.shownTexts(root));
        }
        tap(view);
    }

    /** Taps the view, or the parent that takes its taps. */
    static void tap(View view) {
        // Climbs to the first view with a click listener, so a tap on a title inside a teaser row
        // reaches the row. If no view has one, the click lands on the root.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // 300 ms for the work the tap starts.
        AppHost.run(300);
    }

    static View findText(View root, String text) {
        return find(root, text::equals);
    }

    /** The last shown text view in the tree whose text matches, or null. */
    static View find(View root, Predicate<String> matches) {
        View found = null;
        // A hidden view hides its whole subtree, so nothing below it is searched. A null root,
        // such as a missing findViewById result, gives null.
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && matches.test(((TextView) root).getText().toString())) {
            found = root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = find(((ViewGroup) root).getChildAt(i), matches);
                // Later matches replace earlier ones in depth-first order, so a child wins over
                // its parent and a later sibling wins. A dialog or menu drawn over the content is
                // therefore found first.
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    static boolean waitForText(Activity activity, String text) {
        return AppHost.runUntil(() -> shows(activity, text), 20000);
    }

    /** Opens the side menu with the toolbar's menu button and turns to its settings tab. */
    static void openSettingsMenu(MainActivity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons,
                activity.getString(R.string.main_menu_button_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException if no view carries the menu button's description.
        buttons.get(0).performClick();
        // Draws frames for 800 ms so the menu's slide-in can finish.
        AppHost.frames(activity.getWindow().getDecorView(), 800);
        // The tab label is matched in capitals, as it is shown.
        tapText(activity, "EINSTELLUNGEN");
    }

    /** Closes the side menu with the back button. */
    static void closeMenu(MainActivity activity) {
        activity.onBackPressed();
        AppHost.frames(activity.getWindow().getDecorView(), 800);
    }

    /** Taps a ressort's tab in the pager's tab strip, then the teaser with the title, and waits for its article. */
    static ArticleFragment openArticle(MainActivity activity, String ressort, String title) {
        // Searching only the tab strip keeps a teaser or heading with the same text from being
        // tapped. A missing strip ends in the AssertionError of tapTextIn.
        tapTextIn(activity.findViewById(R.id.pager_tab_strip), ressort);
        // A one-element array, so the lambda can hand back the view it found.
        View[] teaser = new View[1];
        // A plus article's teaser title begins with the plus mark.
        if (!AppHost.runUntil(() -> (teaser[0] = find(activity.getWindow().getDecorView(), text -> text.endsWith(title))) != null, 20000)) {
            throw new AssertionError("no teaser " + title);
        }
        tap(teaser[0]);
        return waitForArticle(activity);
    }

    /** The article page on top: the resumed page of the article pager. */
    static ArticleFragment waitForArticle(MainActivity activity) {
        ArticleFragment[] article = new ArticleFragment[1];
        // Also waits for the fragment's view, because loadedUrl and paywallShown read from it. The
        // result of the wait is not checked.
        AppHost.runUntil(() -> (article[0] = currentArticle(activity)) != null && article[0].getView() != null, 20000);
        if (article[0] == null) {
            throw new AssertionError("no article shown; top " + activity.getTopFragment());
        }
        return article[0];
    }

    static ArticleFragment currentArticle(MainActivity activity) {
        Fragment top = activity.getTopFragment();
        // A pager that is no longer added does not count.
        if (!(top instanceof ArticlePagerFragment) || !top.isAdded()) {
            return null;
        }
        for (Fragment page : top.getChildFragmentManager().getFragments()) {
            // Only the resumed page is returned; other pages held by the pager's fragment manager
            // are passed over.
            if (page instanceof ArticleFragment && page.isResumed()) {
                return (ArticleFragment) page;
            }
        }
        return null;
    }

    /** The address the article's web view loaded last. */
    static String loadedUrl(ArticleFragment article) {
        WebView webView = article.requireView().findViewById(R.id.article_web_view);
        // The shadow records the last address given to the web view, not the page content.
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Whether the article shows its paywall with the paywall's texts. */
    static boolean paywallShown(ArticleFragment article) {
        View container = article.getView() == null ? null : article.getView().findViewById(R.id.paywall_container);
        // Needs both a visible container and the paywall's text, so an empty or still-loading
        // container does not count.
        return container != null && container.getVisibility() == View.VISIBLE
                && findText(container, "Dieser Artikel ist Teil von Plus") != null;
    }

    static boolean paywallHidden(ArticleFragment article) {
        View container = article.getView() == null ? null : article.getView().findViewById(R.id.paywall_container);
        // This is not the negation of paywallShown: with no view or no container, both return
        // false.
        return container != null && container.getVisibility() != View.VISIBLE;
    }

    /** Logs in from the side menu's account entry and waits for the success banner. */
    static void logInFromMenu(ActivityController<MainActivity> app) throws Exception {
        openSettingsMenu(app.get());
        tapText(app.get(), "Anmelden");
        // The tap on the account entry makes AppAuth start its activity; follow() takes the
        // request from there.
        Browser.follow(app);
        if (!waitForText(app.get(), "Sie haben sich erfolgreich angemeldet.")) {
            throw new AssertionError("no login banner");
        }
        // The menu is closed only after the banner, because the banner is looked for in the open
        // menu.
        closeMenu(app.get());
    }

    /**
     * The reader leaves the app with the back button and opens it again from the launcher, in the
     * same process; returns once the teasers show and the start read the signed-in reader's status
     * again, with the access the backend stand-in now gives.
     */
    static ActivityController<MainActivity> reopenWithAccess(ActivityController<MainActivity> app) {
        // The old screen goes through pause, stop and destroy, as when back leaves the app. The
        // process and the app component stay.
        app.pause().stop().destroy();
        // The launcher's intent for the package; setup() runs create, start and resume.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup();
        waitForTeasers(again.get());
        // Waits up to 10000 but does not check the result; a status that never turns subscribed is
        // left to the caller's assertions.
        AppHost.runUntil(() -> {
            User user = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
            return user != null && user.isSubscribed;
        }, 10000);
        return again;
    }

    /** The app's own preferences, as the next screen reads them. */
    static SharedPreferencesModule preferences() {
        return App.getComponent().getDataModule().getSharedPreferencesModule();
    }
}
