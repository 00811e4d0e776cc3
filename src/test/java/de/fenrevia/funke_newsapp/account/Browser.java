package de.fenrevia.funke_newsapp.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The phone's browser in a sign-in or sign-out that AppAuth starts: it follows the request to the
 * backend stand-in's sign-in and hands the redirect back through AppAuth's own activity, which
 * passes its result to MainActivity as it would on a phone. Also the started activities the
 * system would open.
 */
final class Browser {

    private static final String BROWSER = "org.example.browser";

    private Browser() {
    }

    /** A phone has a browser; AppAuth looks for one that handles http and https. */
    static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = BROWSER;
        info.versionName = "1.0";
        // AppAuth's browser lookup reads the package's signatures, so the package is given one.
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BROWSER;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(BROWSER, BROWSER + ".Main");
        // Matches the VIEW intents with the BROWSABLE category for http and https that AppAuth
        // queries for.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The activity must exist before an intent filter can be added to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The next activity the app asked the system to start, or null. */
    static Intent nextStarted(Activity activity) {
        // Starts made through the application context are recorded on the application and starts
        // made through the activity on the activity, so both are checked, the application first.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? next : shadowOf(activity).getNextStartedActivity();
    }

    static Intent waitForStartedActivity(Activity activity, String className) {
        Intent[] found = new Intent[1];
        AppHost.runUntil(() -> {
            Intent next = nextStarted(activity);
            // Started intents for other classes are taken off the queue and dropped while
            // searching.
            while (next != null && !(next.getComponent() != null && className.equals(next.getComponent().getClassName()))) {
                next = nextStarted(activity);
            }
            found[0] = next;
            return next != null;
        }, 20000);
        if (found[0] == null) {
            throw new AssertionError(className + " was not started");
        }
        return found[0];
    }

    /**
     * The browser in a sign-in or sign-out AppAuth started: the app goes to the background,
     * AppAuth's activity opens the page, the browser follows it to the backend stand-in's redirect
     * and hands that to AppAuth's activity, which sends its result to MainActivity; the running app
     * receives it and comes back to the front.
     */
    static void follow(ActivityController<MainActivity> app) throws Exception {
        visit(app, true);
    }

    /** The reader leaves the sign-in page with the back button: AppAuth's activity resumes without a redirect. */
    static void back(ActivityController<MainActivity> app) throws Exception {
        visit(app, false);
    }

    private static void visit(ActivityController<MainActivity> app, boolean follow) throws Exception {
        Intent start = waitForStartedActivity(app.get(), AuthorizationManagementActivity.class.getName());
        // The app goes to the background but is not destroyed, so it can receive the result later.
        app.pause().stop();
        // The intent AppAuth started is replayed into a built activity. setup() runs it through
        // resume, where it starts the browser.
        ActivityController<AuthorizationManagementActivity> flow = Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
        // The browser intent, whose data is the sign-in page address.
        Intent page = nextStarted(flow.get());
        // AppAuth's activity stops while the browser is in front.
        flow.pause().stop();
        if (follow) {
            HttpURLConnection connection = (HttpURLConnection) new URL(page.getData().toString()).openConnection();
            // The redirect is read from the Location header instead of being followed. A reply
            // without that header leaves redirect null.
            connection.setInstanceFollowRedirects(false);
            String redirect = connection.getHeaderField("Location");
            connection.disconnect();
            // The redirect arrives as a new intent before the activity resumes, as when a browser
            // hands it back.
            flow.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(flow.get(), Uri.parse(redirect)));
        }
        // Without a new intent (the back case), the activity resumes with no redirect and reports
        // no sign-in.
        flow.start().resume();
        Intent result = waitForStartedActivity(flow.get(), MainActivity.class.getName());
        // The result reaches the running app before it comes back to the front.
        app.newIntent(result);
        app.start().resume();
        // AppAuth's activity is destroyed only after the app has resumed.
        flow.pause().stop().destroy();
        AppHost.run(300);
    }
}
