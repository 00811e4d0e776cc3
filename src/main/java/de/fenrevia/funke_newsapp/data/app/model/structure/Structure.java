package de.fenrevia.funke_newsapp.data.app.model.structure;

import java.util.List;

/**
 * The structure of an edition: its bottom tabs, each with the ressorts of its top menu, and the
 * side menu. A null menu means maintenance.
 */
public class Structure {

    public final String version;

    public final List<Tab> tabs;

    public final Menu menu;

    public Structure(String version, List<Tab> tabs, Menu menu) {
        this.version = version;
        this.tabs = tabs;
        this.menu = menu;
    }

    /**
     * The side menu: the plus ressort on top, then the ressorts, then the links.
     */
    public static class Menu {

        public final List<StructureRessort> structureRessorts;

        public final List<MenuLink> links;

        public final PlusRessort plusRessort;

        public Menu(List<StructureRessort> structureRessorts, List<MenuLink> links, PlusRessort plusRessort) {
            this.structureRessorts = structureRessorts;
            this.links = links;
            this.plusRessort = plusRessort;
        }
    }

    public static class PlusRessort {

        private final String id;

        private final String title;

        public PlusRessort(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
