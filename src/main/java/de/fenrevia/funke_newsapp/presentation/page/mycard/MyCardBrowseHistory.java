/*
 * Keeps a stack of visited URLs for in-app back navigation, limited to hosts on a configured
 * allow-list. addItem appends a URL only when isValidUrl accepts its host and the URL differs from
 * the current last entry. removeLastItem pops entries but never below one, and getLastItem then
 * yields the page to return to. The normal constructor takes the allow-list from the remote
 * config, while the Parcel constructor restores both lists in the order writeToParcel wrote them.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import de.fenrevia.funke_newsapp.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class MyCardBrowseHistory implements Parcelable {
    private final String TAG = "MyCardBrowseHistory";
    private final List<String> historyUrls;
    private final List<String> allowedDomains;

    protected MyCardBrowseHistory(Parcel in) {
        historyUrls = new ArrayList<>();
        allowedDomains = new ArrayList<>();
        // Must read in the same order writeToParcel writes: history first, then domains.
        in.readList(historyUrls, String.class.getClassLoader());
        in.readList(allowedDomains, String.class.getClassLoader());
    }

    public MyCardBrowseHistory() {
        historyUrls = new ArrayList<>();
        allowedDomains = App.getFirebaseDataHolder().config.myCardSettings.getAllowedUrlsDomains();
    }

    public String getLastItem() {
        if (historyUrls.size() > 0) {
            return historyUrls.get(historyUrls.size() - 1);
        }
        return null;
    }

    public String getFirstItemAndClearHistory() {
        String firstItem = null;
        if (historyUrls.size() > 0) {
            firstItem = historyUrls.get(0);
        }

        clearHistory();

        return firstItem;
    }

    public void clearHistory() {
        historyUrls.clear();
    }

    public boolean addItem(String item) {
        boolean canBeAdded = false;

        // isValidUrl rejects null before isEmpty is reached, so the order of these two checks
        // matters.
        if (isValidUrl(item) && !item.isEmpty()) {
            String lastItem = getLastItem();

            // Only consecutive repeats are refused; a URL may appear again further down, so
            // visiting A, B, A keeps three entries.
            if (lastItem == null || !lastItem.equals(item)) {
                canBeAdded = true;
                historyUrls.add(item);
            } else {
                Timber.d("%s failed to add item as last item and current url %s are same.", TAG, item);
                return false;
            }

        }

        if (canBeAdded) {
            printHistoryItems();
        } else {
            Timber.d("%s failed to add item. %s", TAG, item);
        }

        return canBeAdded;
    }

    public boolean removeLastItem() {
        boolean canBeRemoved = false;

        // Requiring more than one entry keeps the first page as a floor: with [A, B], one call
        // leaves [A], and a second call returns false and leaves [A].
        if (historyUrls.size() > 1) {
            canBeRemoved = true;
            historyUrls.remove(historyUrls.size() - 1);
        }

        if (canBeRemoved) {
            printHistoryItems();
        } else {
            Timber.d("%s failed to remove Last item.", TAG);
        }

        return canBeRemoved;
    }

    public int getItemsCount() {
        return historyUrls.size();
    }


    public boolean isValidUrl(String url) {
        // Uri.parse yields no host for strings without a scheme and authority, so such input falls
        // through to false.
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (host != null && !host.isEmpty() && allowedDomains != null) {
            host = host.toLowerCase(Locale.ROOT);
            for (String allowedDomain : allowedDomains) {
                String domain = toDomain(allowedDomain);
                if (domain != null && (host.equals(domain) || host.endsWith("." + domain))) {
                    return true;
                }
            }
        }

        Timber.d(TAG + " Url " + url + " is not valid.");
        return false;
    }

    private static String toDomain(String allowedDomain) {
        if (allowedDomain == null) {
            return null;
        }
        String domain = allowedDomain.trim();
        if (domain.contains("://")) {
            domain = Uri.parse(domain).getHost();
            if (domain == null) {
                return null;
            }
        }
        // Leading dots are stripped so ".example.com" compares like "example.com" and the "." that
        // isValidUrl prepends is not doubled.
        while (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        // Entries that are blank after trimming map to null and are skipped in isValidUrl.
        return domain.isEmpty() ? null : domain.toLowerCase(Locale.ROOT);
    }

    public void printHistoryItems() {
        Timber.d("-----------------------------------------------------------------------");
        Timber.d("-----------------------------------------------------------------------");
        Timber.d("Total Items in History %s", historyUrls.size());
        for (String h : historyUrls) {
            Timber.d(TAG + " History Item " + h);
        }
        Timber.d("-----------------------------------------------------------------------");
        Timber.d("-----------------------------------------------------------------------");
    }

    public static final Creator<MyCardBrowseHistory> CREATOR = new Creator<MyCardBrowseHistory>() {
        @Override
        public MyCardBrowseHistory createFromParcel(Parcel in) {
            return new MyCardBrowseHistory(in);
        }

        @Override
        public MyCardBrowseHistory[] newArray(int size) {
            return new MyCardBrowseHistory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(historyUrls);
        dest.writeList(allowedDomains);
    }
}
