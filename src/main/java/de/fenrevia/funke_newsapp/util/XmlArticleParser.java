package de.fenrevia.funke_newsapp.util;

import android.util.Xml;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Reads an article card from an article page. The page is XHTML; its head carries the article's
 * data in meta elements: og:type "article", og:title, og:description, og:url, og:image, and
 * newsapp:kicker, newsapp:location, newsapp:author, newsapp:published (seconds since the epoch),
 * newsapp:paid ("true" for a plus article) and newsapp:flag.
 */
public class XmlArticleParser {

    /**
     * Loads and reads the page off the calling thread. The future gives null when the page is not
     * an article: it does not load, is not well-formed or its og:type is not "article".
     */
    public Future<ArticleCard> parseArticleFromUrl(String url) {
        // No executor is given, so this runs on the common ForkJoinPool, and a slow network read
        // holds one of its threads. An exception other than the caught ones completes the future
        // exceptionally instead of with null.
        return CompletableFuture.supplyAsync(() -> parse(url));
    }

    private ArticleCard parse(String url) {
        HttpURLConnection connection = null;
        try {
            // new URL throws MalformedURLException for an unknown protocol, which gives null. A
            // non-HTTP URL such as "file:" fails this cast instead.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only 200 counts. HttpURLConnection follows redirects within the same protocol; any
            // other final code gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Map<String, String> meta;
            // try-with-resources closes the stream even when parsing throws; the finally block
            // then disconnects.
            try (InputStream in = connection.getInputStream()) {
                meta = readMeta(in);
            }
            // A page without og:type, or with another type, is not an article.
            if (!"article".equals(meta.get("og:type"))) {
                return null;
            }
            // Like a teaser's card: the article's path is its id, and the page itself is what the
            // article view loads.
            String path = new URL(url).getPath();
            String image = valueOf(meta, "og:image");
            // The arguments are positional and must follow ArticleCard's constructor order. A
            // missing meta value comes through valueOf as "", never null.
            return new ArticleCard(
                    null,
                    image,
                    valueOf(meta, "og:title"),
                    valueOf(meta, "newsapp:kicker"),
                    valueOf(meta, "og:description"),
                    valueOf(meta, "newsapp:location"),
                    valueOf(meta, "newsapp:published"),
                    "",
                    path,
                    valueOf(meta, "og:url"),
                    url,
                    "true".equals(meta.get("newsapp:paid")),
                    "",
                    "",
                    TeaserAdapter.TYPE_SMALL,
                    new ArrayList<>(),
                    null,
                    "",
                    valueOf(meta, "newsapp:author"),
                    0,
                    valueOf(meta, "newsapp:flag"),
                    "",
                    null,
                    null
            );
        } catch (IOException | XmlPullParserException e) {
            // Logged at debug level only; the caller just sees null.
            Timber.d(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects the content of each meta element of the head, keyed by its property or name.
     */
    private Map<String, String> readMeta(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Read as UTF-8, whatever charset the response declares.
        parser.setInput(in, "UTF-8");
        Map<String, String> meta = new HashMap<>();
        int event = parser.getEventType();
        // Stops at </head>, so the body is never parsed; a page without a head is read to its end.
        // A markup error before that point throws, and the page counts as not an article.
        while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && "head".equals(parser.getName()))) {
            if (event == XmlPullParser.START_TAG && "meta".equals(parser.getName())) {
                // When both attributes are set, property wins over name.
                String key = parser.getAttributeValue(null, "property");
                if (key == null) {
                    key = parser.getAttributeValue(null, "name");
                }
                String content = parser.getAttributeValue(null, "content");
                // A later meta element with the same key replaces the earlier one.
                if (key != null && content != null) {
                    meta.put(key, content);
                }
            }
            event = parser.next();
        }
        return meta;
    }

    private static String valueOf(Map<String, String> meta, String key) {
        String value = meta.get(key);
        return value != null ? value : "";
    }
}
