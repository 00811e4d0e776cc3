/*
 * Holds one entry of a menu list: exactly one of four source objects plus display flags for
 * dividers and a child-header marker. Each constructor fills one source field and nulls the other
 * three, so code reading an item tells its kind by which field is non-null. The source fields are
 * fixed at construction, while the flags are set afterwards through the setters.
 */
package de.fenrevia.funke_newsapp.presentation.model.menu;

import de.fenrevia.funke_newsapp.data.app.model.structure.MenuLink;
import de.fenrevia.funke_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;

public class NavDrawerItem {

    /**
     * At most one of these four fields is non-null. A null constructor argument leaves all four
     * null, so a null check on one field alone does not prove the item is of another kind.
     */
    public final MenuLink menuLink;
    public final StructureRessort structureRessort;
    public final StructureRessortChild structureRessortChild;
    public final SettingsMenuItem settingsMenuItem;

    /**
     * Unlike the source fields, these flags can change after construction. No constructor assigns
     * showLastItemDivider, so it starts at Java's default of false, the same value the
     * constructors give showFirstItemDivider explicitly.
     */
    private boolean showFirstItemDivider;
    private boolean showLastItemDivider;

    /**
     * Starts false for every constructor and changes only through setChildHeader, so an item is
     * never a child header unless a caller marks it.
     */
    private boolean isChildHeader;

    /**
     * Each of the four constructors follows the same pattern: store the argument, null the other
     * sources, clear the flags.
     */
    public NavDrawerItem(MenuLink menuLink) {
        this.menuLink = menuLink;
        this.settingsMenuItem = null;
        this.structureRessort = null;
        this.structureRessortChild = null;
        this.showFirstItemDivider = false;
        this.isChildHeader = false;
    }

    public NavDrawerItem(StructureRessort structureRessort) {
        this.structureRessort = structureRessort;
        this.menuLink = null;
        this.settingsMenuItem = null;
        this.structureRessortChild = null;
        this.showFirstItemDivider = false;
        this.isChildHeader = false;
    }

    public NavDrawerItem(StructureRessortChild structureRessortChild) {
        this.structureRessortChild = structureRessortChild;
        this.structureRessort = null;
        this.settingsMenuItem = null;
        this.menuLink = null;
        this.showFirstItemDivider = false;
        this.isChildHeader = false;
    }

    public NavDrawerItem(SettingsMenuItem settingsMenuItem) {
        this.settingsMenuItem = settingsMenuItem;
        this.structureRessortChild = null;
        this.structureRessort = null;
        this.menuLink = null;
        this.showFirstItemDivider = false;
        this.isChildHeader = false;
    }

    public void setShowFirstItemDivider(boolean showDivider) {
        this.showFirstItemDivider = showDivider;
    }

    public void setShowLastItemDivider(boolean showLastItemDivider) {
        this.showLastItemDivider = showLastItemDivider;
    }

    public boolean getShowFirstItemDivider() {
        return this.showFirstItemDivider;
    }

    public boolean getShowLastItemDivider() {
        return this.showLastItemDivider;
    }

    public void setChildHeader(boolean childHeader) {
        isChildHeader = childHeader;
    }

    public boolean isChildHeader() {
        return isChildHeader;
    }
}
