package de.fenrevia.funke_newsapp.data.api.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.funke_newsapp.data.app.model.structure.MenuLink;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;

import java.util.List;

/**
 * The edition's structure as the backend sends it: the bottom tabs with their top menus, and the
 * side menu. A structure without a menu means the backend is in maintenance.
 */
public class ApiStructure {

    @Expose
    @SerializedName("version")
    public String version;

    @Expose
    @SerializedName("tabs")
    public List<Tab> tabs;

    /**
     * Check for null before anything else. A missing menu signals maintenance, not an empty menu.
     */
    @Expose
    @SerializedName("menu")
    public Menu menu;

    public static class Menu {

        @Expose
        @SerializedName("ressorts")
        public List<StructureRessort> ressorts;

        @Expose
        @SerializedName("links")
        public List<MenuLink> links;

        /**
         * Null when the edition sends no plusRessort key, and then its id and title cannot be
         * reached.
         */
        @Expose
        @SerializedName("plusRessort")
        public PlusRessort plusRessort;
    }

    public static class PlusRessort {

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("title")
        public String title;
    }
}
