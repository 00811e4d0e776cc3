package de.fenrevia.funke_newsapp.util;

import de.fenrevia.funke_newsapp.App;

/**
 * Static shortcut to the TrackingRepository for screen views.
 */
public class TrackingUtils {

    public static void trackScreenView(String screenName) {
        // Goes through App's component, so it needs that component to exist first.
        App.getComponent().getDataModule().getTrackingRepository().trackScreenView(screenName);
    }
}
