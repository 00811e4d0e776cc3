package de.fenrevia.funke_newsapp.util;

import androidx.fragment.app.FragmentActivity;

/**
 * Hides the soft keyboard; delegates to LayoutUtils.
 */
public class KeyboardUtils {

    /**
     * Only forwards; whatever happens without a focused view is up to LayoutUtils.
     */
    public static void hideKeyboard(FragmentActivity activity) {
        LayoutUtils.hideSoftKeyboard(activity);
    }
}
