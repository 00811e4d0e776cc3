package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Part of the news backend stand-in (tests and start only), not of the app.
 * The articles, one file each in data/articles/&lt;id&gt;.txt: "key: value" lines (title, kicker,
 * intro, location, author, published as local Berlin time yyyy-MM-ddTHH:mm, paid, flag, related
 * = the id of another article), a blank line, then the paragraphs, separated by blank lines.
 * They are read at each request.
 */
final class Articles {

    private static final Path FOLDER = NewsBackend.DATA.resolve("articles");
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    record Article(String id, Map<String, String> fields, List<String> paragraphs) {

        String field(String key) {
            return fields.getOrDefault(key, "");
        }

        String url() {
            return NewsBackend.CONTENT_ROOT + "/article/" + id + ".html";
        }

        long published() {
            return LocalDateTime.parse(field("published")).atZone(BERLIN).toEpochSecond();
        }

        /**
         * The article as a RessortComponentTeaser.
         */
        String teaserJson() {
            Map<String, Object> teaser = new LinkedHashMap<>();
            teaser.put("fullPath", "/article/" + id + ".html");
            teaser.put("paid", Boolean.parseBoolean(field("paid")));
            teaser.put("authors", field("author").isEmpty() ? List.of() : List.of(Map.of("name", field("author"))));
            teaser.put("flags", field("flag").isEmpty() ? List.of() : List.of(field("flag")));
            teaser.put("teaserTitle", field("title"));
            teaser.put("teaserSubtitle", field("kicker"));
            teaser.put("teaserIntro", field("intro"));
            teaser.put("teaserLocation", field("location"));
            teaser.put("publishDate", String.valueOf(published()));
            teaser.put("shareUrl", url());
            return Json.write(teaser);
        }

        /**
         * The page the app's web view shows: well-formed XHTML whose meta elements carry what
         * the app's XmlArticleParser reads.
         */
        String page() {
            String date = DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm 'Uhr'")
                    .format(Instant.ofEpochSecond(published()).atZone(BERLIN));
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE html>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"de\">\n<head>\n")
                    .append("<meta charset=\"utf-8\"/>\n")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n")
                    .append("<title>").append(xml(field("title"))).append("</title>\n");
            meta(html, "property", "og:type", "article");
            meta(html, "property", "og:title", field("title"));
            meta(html, "property", "og:description", field("intro"));
            meta(html, "property", "og:url", url());
            meta(html, "name", "newsapp:kicker", field("kicker"));
            meta(html, "name", "newsapp:location", field("location"));
            meta(html, "name", "newsapp:author", field("author"));
            meta(html, "name", "newsapp:published", String.valueOf(published()));
            meta(html, "name", "newsapp:paid", String.valueOf(Boolean.parseBoolean(field("paid"))));
            meta(html, "name", "newsapp:flag", field("flag"));
            html.append("<style>body{font-family:sans-serif;margin:16px;line-height:1.5}")
                    .append(".kicker{color:#a00;margin:0}.byline{color:#666;font-size:90%}</style>\n")
                    .append("</head>\n<body>\n<article>\n")
                    .append("<p class=\"kicker\">").append(xml(field("kicker"))).append("</p>\n")
                    .append("<h1>").append(xml(field("title"))).append("</h1>\n")
                    .append("<p class=\"byline\">");
            if (!field("author").isEmpty()) {
                html.append("Von ").append(xml(field("author"))).append(" \u00b7 ");
            }
            html.append(xml(field("location"))).append(" \u00b7 ").append(date).append("</p>\n")
                    .append("<p><strong>").append(xml(field("intro"))).append("</strong></p>\n");
            for (String paragraph : paragraphs) {
                html.append("<p>").append(xml(paragraph)).append("</p>\n");
            }
            if (!field("related").isEmpty()) {
                Article related = get(field("related"));
                if (related == null) {
                    throw new IllegalStateException("unknown related article " + field("related") + " in " + id);
                }
                html.append("<p class=\"related\">Mehr zum Thema: <a href=\"/article/").append(related.id())
                        .append(".html\">").append(xml(related.field("title"))).append("</a></p>\n");
            }
            return html.append("</article>\n</body>\n</html>\n").toString();
        }

        boolean contains(String term) {
            String needle = term.toLowerCase(Locale.GERMAN);
            Stream<String> texts = Stream.concat(Stream.of(field("title"), field("kicker"), field("intro")), paragraphs.stream());
            return texts.anyMatch(text -> text.toLowerCase(Locale.GERMAN).contains(needle));
        }
    }

    private Articles() {
    }

    /**
     * The article with this id, or null when there is none.
     */
    static Article get(String id) {
        if (!id.matches("[a-z0-9-]+")) {
            return null;
        }
        Path file = FOLDER.resolve(id + ".txt");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return parse(id, Files.readAllLines(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The articles whose title, kicker, intro or text holds the term, ignoring case; newest first.
     */
    static List<Article> search(String term) throws IOException {
        List<Article> found = new ArrayList<>();
        try (Stream<Path> files = Files.list(FOLDER)) {
            for (Path file : files.sorted().toList()) {
                String name = file.getFileName().toString();
                Article article = name.endsWith(".txt") ? get(name.substring(0, name.length() - 4)) : null;
                if (article != null && article.contains(term)) {
                    found.add(article);
                }
            }
        }
        found.sort(Comparator.comparingLong(Article::published).reversed());
        return found;
    }

    private static Article parse(String id, List<String> lines) {
        Map<String, String> fields = new LinkedHashMap<>();
        int i = 0;
        for (; i < lines.size() && !lines.get(i).isBlank(); i++) {
            String line = lines.get(i);
            int colon = line.indexOf(':');
            fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        List<String> paragraphs = new ArrayList<>();
        StringBuilder paragraph = new StringBuilder();
        for (; i <= lines.size(); i++) {
            String line = i < lines.size() ? lines.get(i).trim() : "";
            if (line.isEmpty()) {
                if (paragraph.length() > 0) {
                    paragraphs.add(paragraph.toString());
                    paragraph.setLength(0);
                }
            } else {
                paragraph.append(paragraph.length() > 0 ? " " : "").append(line);
            }
        }
        return new Article(id, fields, paragraphs);
    }

    private static void meta(StringBuilder html, String attribute, String key, String content) {
        html.append("<meta ").append(attribute).append("=\"").append(key).append("\" content=\"")
                .append(xml(content)).append("\"/>\n");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
