/*
 * Fetches the app structure from an endpoint and converts the API model into the app model. Inside
 * the map step it also has two side effects: it publishes the result to the static App.structure,
 * and it stores the first tab's first top-menu id under "startResortId" in shared preferences.
 * Nothing runs until the returned Single is subscribed.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.data.api.service.StructureService;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;
import de.fenrevia.funke_newsapp.data.app.transformer.StructureTransformer;

import io.reactivex.Single;

public class StructureCloud {

    private final JsonModule jsonModule;
    private final StructureService service;

    public StructureCloud(JsonModule jsonModule, StructureService service) {
        this.jsonModule = jsonModule;
        this.service = service;
    }

    Single<Structure> get(String endpoint) {
        return service
                .fetchStructure(endpoint)
                .map(apiStructure -> {

                    Structure structure = StructureTransformer.transform(jsonModule, apiStructure);
                    App.structure = structure;
                    /* Save the id of the first topmenu item of the first tab as start resort */
                    Tab tab = structure.tabs.get(0);
                    if (!tab.getTopmenu().isEmpty()) {
                        String id = tab.getTopmenu().get(0).id;
                        if (id != null && !id.isEmpty()) {
                            // The write is synchronous inside map, so the id is stored before
                            // downstream sees the structure; a null or empty id leaves any earlier
                            // value in place.
                            App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("startResortId", id);
                        }
                    }
                    return structure;
                });
    }

}
