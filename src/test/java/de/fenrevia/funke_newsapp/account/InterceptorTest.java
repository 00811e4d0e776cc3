package de.fenrevia.funke_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.NetworkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The interceptors of the backend client: the configured User-Agent and the flavor's version parameter. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorTest {

    /** Once the config is loaded, every backend request carries its User-Agent; the hao flavor has no backend version, so no "version" parameter is added. */
    @Test
    public void requestsCarryTheConfiguredUserAgent() throws Exception {
        // Starting the app loads the config, which stores the User-Agent the interceptor adds.
        AccountHost.start();
        try (Recorder server = new Recorder(Collections.singletonMap("/suche", "[]"))) {
            // blockingGet waits for the response, so the request is already recorded when last()
            // reads it.
            App.getComponent().getDataModule().getNetworkModule().getSearchService().search(server.url("/suche?q=derby")).blockingGet();

            assertEquals("NewsApp-Android", server.last().header("User-Agent"));
            // The exact query shows that nothing, such as a "version" parameter, was appended.
            assertEquals("q=derby", server.last().query);
        }
    }

    /** Before any config was loaded there is no stored User-Agent, and the request goes out with the client's own. */
    @Test
    public void withoutStoredUserAgentTheRequestIsUnchanged() throws Exception {
        try (Recorder server = new Recorder(Collections.singletonMap("/suche", "[]"))) {
            // A bare NetworkModule without a started app, so no User-Agent is stored.
            new NetworkModule(server.url("/")).getSearchService().search(server.url("/suche?q=derby")).blockingGet();

            // OkHttp's own User-Agent starts with "okhttp/". The rest of it is left unchecked.
            assertTrue(server.last().header("User-Agent").startsWith("okhttp/"));
            assertEquals("q=derby", server.last().query);
        }
    }
}
