package de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;

import java.util.ArrayList;

/**
 * What the drawer shows: the rows of its ressorts tab and of its settings tab, and the menu style.
 */
public class DrawerViewModel {
    /**
     * Both lists are held as passed. DrawerListAdapter shows them directly, so a change to one
     * appears after the next redraw.
     */
    public final ArrayList<NavDrawerItem> menuRessortItems;
    public final ArrayList<NavDrawerItem> menuSettingsItems;
    /**
     * May be null, in which case the adapter leaves the chevron's colour as it is.
     */
    public final FirebaseStyleMenu firebaseStyleMenu;

    /**
     * The two strings are passed empty by every caller and are not kept.
     */
    public DrawerViewModel(String unusedFirst,
                           ArrayList<NavDrawerItem> menuRessortItems,
                           ArrayList<NavDrawerItem> menuSettingsItems,
                           String unusedSecond,
                           FirebaseStyleMenu firebaseStyleMenu) {
        this.menuRessortItems = menuRessortItems;
        this.menuSettingsItems = menuSettingsItems;
        this.firebaseStyleMenu = firebaseStyleMenu;
    }
}
