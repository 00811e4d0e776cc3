package de.fenrevia.funke_newsapp.data.app.transformer;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.api.model.structure.ApiStructure;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;

public class StructureTransformer {

    /**
     * Keeps the tabs as sent; a structure sent without a menu keeps a null menu (maintenance).
     */
    public static Structure transform(JsonModule jsonModule, ApiStructure apiStructure) {
        Structure.Menu menu = null;
        if (apiStructure.menu != null) {
            ApiStructure.PlusRessort apiPlusRessort = apiStructure.menu.plusRessort;
            Structure.PlusRessort plusRessort = apiPlusRessort == null ? null : new Structure.PlusRessort(apiPlusRessort.id, apiPlusRessort.title);
            menu = new Structure.Menu(apiStructure.menu.ressorts, apiStructure.menu.links, plusRessort);
        }
        return new Structure(apiStructure.version, apiStructure.tabs, menu);
    }
}
