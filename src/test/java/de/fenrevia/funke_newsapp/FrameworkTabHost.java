package de.fenrevia.funke_newsapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs without their indicator views, which the side
 * menu reads; these empty shadows take its place, so TabHost and its TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    /**
     * TabSpec is shadowed on its own as well, so an empty shadow leaves every TabSpec method
     * running the framework code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}
