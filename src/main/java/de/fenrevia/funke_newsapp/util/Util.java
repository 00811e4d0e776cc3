package de.fenrevia.funke_newsapp.util;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.FlavorConfiguration;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;

import java.util.ArrayList;

import kotlin.Pair;

/**
 * Small helpers shared by the ressort, article and menu screens.
 */
public class Util {

    private static final String RESSORT_ID_KEY_PREFIX = "de.ressort.selection";
    private static final String PAPER_SELECTION_ID = "paperselection";

    /**
     * Tablets are devices whose smaller screen side has at least 600dp.
     */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device counts as a tablet, or
        // not, in both orientations.
        return App.getApplication().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The preference key under which the user's sub-ressort selection of a ressort is stored.
     */
    public static String getRessortIdKey(String ressortId) {
        // There is no separator: ressort id "12" gives "de.ressort.selection12". Every key with
        // this prefix is treated as a selection key by resetSubressortsIdsFromSharedPreference.
        return RESSORT_ID_KEY_PREFIX + ressortId;
    }

    /**
     * Whether the ressort may show ressort marks. A flavor can limit the marks to one or two
     * ressort ids; without such ids every ressort may show them.
     */
    public static boolean mayShowRessortMark(String ressortId) {
        FlavorConfiguration configuration = FlavorConfigurator.Companion.configuration();
        String firstId = configuration.showResortMarkFirstResortId();
        String secondId = configuration.showResortMarkSecondResortId();
        // Both ids must be non-null, since isEmpty is called on them; an empty id means no id is
        // set.
        if (firstId.isEmpty() && secondId.isEmpty()) {
            return true;
        }
        // Case is ignored. A listed ressort shows marks only if the flavor's
        // showResortMarkOnTwoResorts allows it; any other ressort never shows them.
        if (ressortId != null && (ressortId.equalsIgnoreCase(firstId) || ressortId.equalsIgnoreCase(secondId))) {
            return configuration.showResortMarkOnTwoResorts();
        }
        return false;
    }

    public static boolean isRessortsBlockEnabled() {
        FirebaseConfigRessortSettings ressortBlocksSettings = App.getFirebaseDataHolder().config.ressortBlocksSettings;
        // A missing settings block counts as disabled.
        return ressortBlocksSettings != null && ressortBlocksSettings.getEnabled();
    }

    /**
     * The title of the start ressort (the first ressort of the first tab, stored as
     * "startResortId" by StructureCloud) and false: its block gets no "more" footer, since it
     * would lead to the page already shown. Both are null while no start ressort is known.
     */
    public static Pair<String, Boolean> getStartRessortTitleAndFooterEnabled() {
        // equals is called on the stored id, so this relies on getStringSynchronously returning a
        // non-null value.
        String startRessortId = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("startResortId");
        if (App.structure != null && App.structure.tabs != null) {
            for (Tab tab : App.structure.tabs) {
                // Only each tab's top menu is searched, and the first matching ressort wins.
                for (StructureRessort ressort : tab.getTopmenu()) {
                    if (startRessortId.equals(ressort.id)) {
                        return new Pair<>(ressort.title, false);
                    }
                }
            }
        }
        // Both values are null here, so a caller that unboxes the Boolean must check the title
        // first.
        return new Pair<>(null, null);
    }

    /**
     * The package name in a Play Store link (its "id" parameter), or null.
     */
    public static String getPackageFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // Null also when the link has no "id" parameter. "…/details?id=a.b" gives "a.b", with the
        // value decoded. An opaque URI such as "mailto:x" makes getQueryParameter throw.
        return Uri.parse(url).getQueryParameter("id");
    }

    /**
     * Appends the consent parameter as anchor ("#cmpimport=…"), which the consent layer of the
     * web page reads; without one the URL stays as it is.
     */
    public static String addAnchor(String url, String cmpParameter) {
        if (cmpParameter == null || cmpParameter.isEmpty()) {
            return url;
        }
        // An existing anchor is not checked for: "a#b" with "c" gives "a#b#c".
        return url + "#" + cmpParameter;
    }

    /**
     * Appends "name=value" as query parameter unless the URL already contains it.
     */
    public static String maybeAddParameter(String url, String parameter) {
        // A plain substring check: "x=1" is also found inside "ax=10", and then nothing is added.
        if (url.contains(parameter)) {
            return url;
        }
        // "a?b=1" with "c=2" gives "a?b=1&c=2"; "a" gives "a?c=2".
        return url + (url.contains("?") ? "&" : "?") + parameter;
    }

    /**
     * First: the base the article data is loaded from; second: the base of the article links in
     * web pages, which is cut off and replaced by the first. Both are the backend host of the
     * current edition (scheme, host and port of its content URL), so a link on that host is
     * loaded as it is.
     */
    public static Pair<String, String> getBaseUrls() {
        String lastBaseUrl = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("lastBaseUrl", "");
        Uri uri = Uri.parse(lastBaseUrl);
        String base = uri.getScheme() != null && uri.getEncodedAuthority() != null
                ? uri.getScheme() + "://" + uri.getEncodedAuthority()
                : "";
        return new Pair<>(base, base);
    }

    /**
     * Removes the stored sub-ressort selections of all ressorts except the paper selection
     * itself, so a new paper starts with its default sub-ressorts.
     */
    public static void resetSubressortsIdsFromSharedPreference() {
        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        String paperSelectionKey = getRessortIdKey(PAPER_SELECTION_ID);
        // The keys are copied first, so removing entries cannot affect the loop.
        for (String key : new ArrayList<>(prefs.wrapper.getSharedPreferences().getAll().keySet())) {
            // "de.ressort.selectionpaperselection" stays, while "de.ressort.selection12" is
            // removed.
            if (key.startsWith(RESSORT_ID_KEY_PREFIX) && !key.equals(paperSelectionKey)) {
                prefs.removeSynchronously(key);
            }
        }
    }

    /**
     * Loads the image into the view through Fresco (see ImageHelper). The context is not needed
     * for that; callers pass null.
     */
    public static void setImageUri(String url, Context context, ImageView imageView) {
        ImageHelper.load(imageView, url, false, false);
    }

    /**
     * Like setImageUri, with the image clipped to a circle.
     */
    public static void setRoundedImageUri(String url, Context context, ImageView imageView) {
        ImageHelper.load(imageView, url, false, true);
    }
}
