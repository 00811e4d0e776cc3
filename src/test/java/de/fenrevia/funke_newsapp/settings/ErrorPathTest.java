/*
 * Puts a local HTTP server between the app and the backend for ressort requests. The start ressort
 * gets 500 with a JSON error body, Politik gets 200 with no body, and every other path is fetched
 * from the backend and passed on with its status, content type and body. The first local edition's
 * ressortUrl is pointed at that server before launch. The cleanup serves the config again with an
 * empty edit and stops the server.
 */
package de.fenrevia.funke_newsapp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.fenrevia.funke_newsapp.AppHost;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Error paths: a ressort answered with a server error or an empty body. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {

    private HttpServer failing;

    @After
    public void restore() throws Exception {
        AppHost.serveConfig(config -> { });
        // Null when the test failed before creating the server.
        if (failing != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            failing.stop(0);
        }
    }

    /** The start page answering 500 and Politik an empty body leave the other ressorts working. */
    @Test
    public void failingRessortsLeaveTheOthersWorking() throws Exception {
        AppHost.startBackend();
        // Port 0 lets the system choose a free port, which is read back for the ressortUrl below.
        failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        failing.createContext("/", ErrorPathTest::answer);
        failing.start();
        AppHost.serveConfig(config -> config.getAsJsonArray("localEditions").get(0).getAsJsonObject()
                .addProperty("ressortUrl", "http://localhost:" + failing.getAddress().getPort() + "/hao/ressort"));
        MainActivity activity = Menu.start(true).get();
        // shownTeasers also counts a hidden list, or one without an adapter, as 0.
        assertEquals(0, shownTeasers(activity));

        AppHost.tapText(activity.findViewById(R.id.pager_tab_strip), "Politik");
        // A fixed run, since nothing is expected to appear that could be waited for.
        AppHost.run(1000);
        assertEquals(0, shownTeasers(activity));
        AppHost.tapText(activity.findViewById(R.id.pager_tab_strip), "Sport");

        assertTrue(AppHost.runUntil(() -> AppHost.findText(activity.getWindow().getDecorView(), "SV Altbrück gewinnt das Derby mit 3:1") != null, 10000));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        String type = "application/json; charset=utf-8";
        if (path.equals("/hao/ressort/")) {
            status = 500;
            body = "{\"error\": \"interner Fehler\"}".getBytes(StandardCharsets.UTF_8);
        } else if (!path.equals("/hao/ressort/politik/")) {
            // Only the path is forwarded, so a query string on the incoming request is dropped.
            HttpURLConnection backend = (HttpURLConnection) new URL(AppHost.BACKEND + path).openConnection();
            status = backend.getResponseCode();
            type = backend.getContentType();
            // HttpURLConnection throws from getInputStream on a status of 400 and above, so the
            // error stream is read in that case.
            try (InputStream in = status < 400 ? backend.getInputStream() : backend.getErrorStream()) {
                body = in.readAllBytes();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; 0 would announce a chunked one.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static int shownTeasers(MainActivity activity) {
        View list = AppHost.findShown(activity.getWindow().getDecorView(), R.id.ressort_recyclerview);
        return list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null ? ((RecyclerView) list).getAdapter().getItemCount() : 0;
    }
}
