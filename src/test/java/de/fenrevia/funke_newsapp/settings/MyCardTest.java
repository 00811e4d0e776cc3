/*
 * Covers the MyCard web area. The first test drives the WebView's client by hand with finished
 * pages: the start page from the config, a backend page and a page on another host. It expects one
 * back press to reload the start page; if the foreign page were kept, back would land on the
 * backend page instead. The second test calls the page's JavaScript interface, registered as
 * "appInterfaceAndroid", directly and follows the shell's child fragment from MyCard to the
 * scanner and back.
 */
package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.mycard.MyCardFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycard.MyCardWebViewInterface;
import de.fenrevia.funke_newsapp.presentation.page.mycard.scanner.ScannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the MyCard web area and its scanner screen. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

    /** The MyCard tab loads the configured start page; back walks the kept pages, skipping foreign ones. */
    @Test
    public void myCardTabKeepsHistoryOfAllowedPages() throws Exception {
        MainActivity activity = Menu.start(true).get();
        String start = App.getFirebaseDataHolder().config.myCardSettings.getInitalUrl();
        WebView web = openMyCard(activity);
        assertEquals(start, shadowOf(web).getLastLoadedUrl());

        // The shadow WebView does not run page loads, so onPageFinished is called here to build
        // the history.
        WebViewClient engine = shadowOf(web).getWebViewClient();
        engine.onPageFinished(web, start);
        // With only the start page in the history, no back area is shown.
        assertNull(AppHost.findShown(activity.getWindow().getDecorView(), R.id.navigation_back_click_area));
        engine.onPageFinished(web, AppHost.BACKEND + "/mycard/karte");
        engine.onPageFinished(web, "https://www.example.org/werbung");
        // Gives the main looper time to act on the finished pages before the back area is looked
        // up.
        AppHost.run(200);
        assertNotNull(AppHost.findShown(activity.getWindow().getDecorView(), R.id.navigation_back_click_area));

        activity.onBackPressed();
        AppHost.run(200);

        assertEquals(start, shadowOf(web).getLastLoadedUrl());
    }

    /** The page's call to open the scanner shows the scanner screen; back returns to MyCard. */
    @Test
    public void scannerOpensFromThePageAndBackPopsIt() throws Exception {
        MainActivity activity = Menu.start(true).get();
        WebView web = openMyCard(activity);

        ((MyCardWebViewInterface) shadowOf(web).getJavascriptInterface("appInterfaceAndroid")).openScanner();
        // The interface call changes fragments later on the main looper, so the test waits for the
        // scanner.
        AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof ScannerFragment, 5000);
        assertEquals(ScannerFragment.class, AppHost.shellChild(activity).getClass());

        activity.onBackPressed();
        AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof MyCardFragment, 5000);
        assertEquals(MyCardFragment.class, AppHost.shellChild(activity).getClass());
    }

    private static WebView openMyCard(MainActivity activity) {
        AppHost.tapText(activity.findViewById(R.id.bottom_navigation), "MyCard");
        AppHost.runUntil(() -> AppHost.shellChild(activity) instanceof MyCardFragment, 5000);
        // Valid only once the shell's child is MyCardFragment; runUntil above returns false on
        // timeout instead of failing by itself.
        return AppHost.shellChild(activity).requireView().findViewById(R.id.mycard_webview);
    }
}
