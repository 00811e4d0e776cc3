/*
 * Robolectric tests that launch the main activity past its first run and then act as a user on the
 * bottom tabs, the toolbar's menu button and logo, and the ressort pager. Each check is made on
 * the shown screen, the checked tab item, a view model's states or the pager's position. Content
 * that loads later is awaited with AppHost.runUntil and a timeout rather than checked once.
 * shellTexts reads the texts of whichever fragment the shell holds at that moment.
 */
package de.fenrevia.funke_newsapp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerAdapter;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 8: the shell's bottom tabs, menu button and logo, and swiping the ressort pages. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Runs before startPastFirstRun for every test; the empty lambda does nothing to the
        // config it is given.
        AppHost.newProcess(config -> { });
        // Each test works on this one activity from the controller that passed the first run.
        activity = Shell.startPastFirstRun().get();
    }

    /** Job 7: each bottom tab shows its screen and is the selected one; the news tab is selected at the start (issue 12 item 20). */
    @Test
    public void bottomTabs() {
        assertTrue(Shell.tab(activity, "Nachrichten").getItemData().isChecked());

        Shell.tapTab(activity, "Sport");
        assertTrue(AppHost.shellChild(activity) instanceof SingleRessortFragment);
        // Polls for up to 20000 ms instead of checking once, so a teaser that appears after the
        // fragment switch is still found.
        assertTrue(AppHost.runUntil(() -> shellTexts().contains("SV Altbrück gewinnt das Derby mit 3:1"), 20000));
        assertTrue(Shell.tab(activity, "Sport").getItemData().isChecked());

        Shell.tapTab(activity, "Meine Inhalte");
        assertTrue(AppHost.shellChild(activity) instanceof MyContentPagerFragment);
        assertTrue(shellTexts().contains("Merkliste"));

        Shell.tapTab(activity, "Nachrichten");
        assertTrue(AppHost.shellChild(activity) instanceof RessortPagerFragment);
        assertTrue(Shell.tab(activity, "Nachrichten").getItemData().isChecked());
    }

    /** Job 7: the menu button opens the side menu and closes it again. */
    @Test
    public void menuButtonTogglesDrawer() {
        View window = activity.getWindow().getDecorView();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the menu button by its content description, searching only inside the toolbar;
        // buttons.get(0) throws if nothing matches.
        activity.findViewById(R.id.main_toolbar).findViewsWithText(buttons, activity.getString(R.string.main_menu_button_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        buttons.get(0).performClick();
        AppHost.frames(window, 1000);
        assertTrue(AppHost.shownTexts(window).contains("EINSTELLUNGEN"));

        // A second click on the same button must close the drawer, so after 1000 ms of frames the
        // settings text is gone.
        buttons.get(0).performClick();
        AppHost.frames(window, 1000);
        assertFalse(AppHost.shownTexts(window).contains("EINSTELLUNGEN"));
    }

    /** Job 7: a tap on the logo shows the spinner and reloads the shown ressort until it is done. */
    @Test
    public void logoRefreshesRessort() {
        List<String> states = new ArrayList<>();
        new ViewModelProvider(activity).get(MainViewModel.class).refreshPageActionLiveData.observeForever(states::add);
        // Observing LiveData delivers its current value at once, and clear() drops it, so only the
        // states caused by the logo click are counted.
        states.clear();
        ViewGroup logo = activity.findViewById(R.id.main_toolbar_logo);

        AppHost.click(activity, R.id.main_toolbar_logo);

        assertTrue(AppHost.runUntil(() -> states.contains("DONE"), 20000));
        // The state right before "DONE" must be "Toolbar"; for example, with states ["Toolbar",
        // "DONE"] the index of "DONE" is 1 and index 0 holds "Toolbar".
        assertEquals("Toolbar", states.get(states.indexOf("DONE") - 1));
        // The test relies on the logo's child order: after the reload child 0 is shown and child 1
        // is hidden.
        assertTrue(logo.getChildAt(0).isShown());
        assertFalse(logo.getChildAt(1).isShown());
    }

    /** Job 8: a swipe moves the pager to the next ressort, marks its tab and shows its teasers. */
    @Test
    public void swipeToNextRessort() {
        ViewPager pager = activity.findViewById(R.id.ressort_viewpager);
        // The strip's first child holds one TextView per ressort in pager order, so index 1
        // belongs to the page after the first.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_tab_strip)).getChildAt(0);

        // The finger starts at 80% of the width and moves ten steps of 6% each, ending at 20%, a
        // drag of 60% of the width.
        Shell.swipeLeft(pager);

        // Starting from page 0, one swipe must move the pager exactly one page.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Politik", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Only the selected tab takes the blue color; the tab left behind turns grey.
        assertEquals(Color.parseColor("#004B87"), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        View page = ((RessortPagerAdapter) pager.getAdapter()).getFragmentAtPosition(1).getView();
        assertTrue(AppHost.runUntil(() -> AppHost.shownTexts(page).contains("Politik in Altbrück"), 20000));
    }

    private List<String> shellTexts() {
        return AppHost.shownTexts(AppHost.shellChild(activity).getView());
    }
}
