package de.fenrevia.funke_newsapp.presentation.page.article;

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sorts article cards newest first by publishDate. The three formats are tried in turn (ISO-8601
 * with offset, the same with milliseconds, then epoch seconds as the backend sends them); a pair
 * that no single format parses counts as equal. RessortComparator uses the same formats.
 */
public class ArticleComparator implements Comparator<ArticleCard> {

    // "2026-12-01T08:30:00+01:00"; X also takes "Z"
    public static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    // "2026-12-01T08:30:00.000+01:00"
    public static SimpleDateFormat isoDateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
    // "1733040000": epoch seconds; the lenient format rolls them over from 1970-01-01 UTC
    public static SimpleDateFormat epochSecondsFormat = new SimpleDateFormat("s", Locale.US);

    static {
        // Only the epoch format needs UTC; the ISO formats read the offset from the text.
        epochSecondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public int compare(ArticleCard first, ArticleCard second) {
        try {
            return parseDateAndCompare(first.publishDate, second.publishDate, isoDateTimeFormat);
        } catch (Exception e) {
            try {
                return parseDateAndCompare(first.publishDate, second.publishDate, isoDateTimeMillisFormat);
            } catch (Exception e1) {
                try {
                    return parseDateAndCompare(first.publishDate, second.publishDate, epochSecondsFormat);
                } catch (Exception e2) {
                    // Null dates end here too, since parsing them throws, so sorting carries on.
                    return 0;
                }
            }
        }
    }

    /**
     * Throws when either string fails to parse, so the caller moves on to the next format.
     */
    private int parseDateAndCompare(String firstDate, String secondDate, SimpleDateFormat dateFormat) throws ParseException {
        // parse reads from the start and ignores trailing text, so a string only needs a beginning
        // that matches the format.
        Date first = dateFormat.parse(firstDate);
        Date second = dateFormat.parse(secondDate);
        // Reversed for newest first: a later first date gives a negative result and sorts first.
        return second.compareTo(first);
    }
}
