/*
 * Resolves the structure endpoint URL for the currently selected local edition through
 * FirebaseRepository, then loads the structure from that URL using the caller's
 * DataSourceStrategy. The edition id is read synchronously when getStructure is called, not on
 * subscription. A later edition change therefore needs a new call.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.Single;

public class StructureUseCase {

    private final StructureRepository structureRepository;
    private final FirebaseRepository firebaseRepository;
    private final SharedPreferencesModule sharedPreferencesModule;

    public StructureUseCase(StructureRepository structureRepository, FirebaseRepository firebaseRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.structureRepository = structureRepository;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    public Single<Structure> getStructure(DataSourceStrategy dataSourceStrategy) {
        // Falls back to "sta" when no edition id has been stored yet.
        String currentLocalEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");
        return firebaseRepository
                .getEndpointUrl(FirebaseRepository.ENDPOINT.STRUCTURE, currentLocalEditionId, "")
                .flatMap(endpoint -> structureRepository.getStructure(dataSourceStrategy, endpoint));
    }
}
