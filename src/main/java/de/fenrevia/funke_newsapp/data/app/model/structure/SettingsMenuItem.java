package de.fenrevia.funke_newsapp.data.app.model.structure;

/**
 * An entry of the menu's settings list; the drawer tells the entries apart by their title.
 */
public class SettingsMenuItem {

    public final String title;

    public SettingsMenuItem(String title) {
        this.title = title;
    }
}
