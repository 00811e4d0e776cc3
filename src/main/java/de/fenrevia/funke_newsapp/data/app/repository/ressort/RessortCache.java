/*
 * Keeps ressorts in memory by id, together with the ivw and ad zone of the last saved root
 * ressort. save writes that shared state, and the two get methods read it back: one returns a
 * single ressort as a list, the other rebuilds a root ressort from a list of ids. When Firebase
 * config enables preloading, save also hands the saved ressorts to the RessortCacheController
 * under a cleaned identifier, which is how the preload cache gets filled.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RessortCache {

    /**
     * Holds one entry per ressort id; a later save with the same id replaces the earlier entry.
     */
    private final ConcurrentHashMap<String, Ressort> map = new ConcurrentHashMap<String, Ressort>();
    private String defaultIvwId;
    private String defaultAdZone;

    /**
     * Succeeds with a one-element list on a hit and otherwise completes empty, so callers can
     * chain switchIfEmpty or toSingle; on a hit the onComplete that follows is ignored because
     * onSuccess already ended the Maybe.
     */
    Maybe<List<Ressort>> get(String resortId) {
        return Maybe.create(emitter -> {
            if (map.containsKey(resortId)) {
                List<Ressort> list = new ArrayList<>();
                list.add(map.get(resortId));

                emitter.onSuccess(list);
            }

            emitter.onComplete();
        });
    }

    /**
     * Runs only when subscribed; each call overwrites the default ad zone and ivw, even when the
     * new values are null.
     */
    Single<RootRessort> save(RootRessort ressort, String ressortId) {
        return Single.fromCallable(() -> {
            if (ressort != null) {
                defaultAdZone = ressort.adzone;
                defaultIvwId = ressort.ivw;

                if (ressort.ressorts != null && !ressort.ressorts.isEmpty()) {
                    for (Ressort sourceRessort : ressort.ressorts) {
                        map.put(sourceRessort.id, sourceRessort);
                    }
                }
            }

            // Reads the live Firebase config on every save, so changing ressortPreloadingEnabled
            // takes effect for the next save.
            if (App.getFirebaseDataHolder().config.ressortPreloadingEnabled) {
                if (ressort != null) {
                    App.getComponent().getDataModule().provideRessortCacheController().add(ressortCacheIdentifier(ressortId), ressort.ressorts);
                }
            }

            return ressort;
        });
    }

    /**
     * Strips KEY_NOT_FOUND placeholders from a comma-separated id list, removing the comma forms
     * first so no stray comma is left; with K for KEY_NOT_FOUND, "K,sport" and "sport,K" both
     * become "sport", and "K" alone becomes "".
     */
    public static String ressortCacheIdentifier(String input) {
        return input
                .replace(SharedPreferencesModule.KEY_NOT_FOUND + ",", "")
                .replace("," + SharedPreferencesModule.KEY_NOT_FOUND, "")
                .replace(SharedPreferencesModule.KEY_NOT_FOUND, "");
    }

    /**
     * The result has an empty id and uses the stored defaults; it is emitted only when ids is
     * non-empty, and each id adds one entry in list order.
     */
    public Maybe<RootRessort> get(List<String> ids) {
        return Maybe.create(emitter -> {
            RootRessort rootRessort = null;
            if (ids != null && !ids.isEmpty()) {
                List<Ressort> ressorts = new ArrayList<>();
                for (String ressortId : ids) {
                    ressorts.add(map.get(ressortId));
                }

                rootRessort = new RootRessort("", defaultIvwId, defaultAdZone, ressorts, null, null);
            }

            if (rootRessort != null && !rootRessort.ressorts.isEmpty()) {
                emitter.onSuccess(rootRessort);
            }

            emitter.onComplete();
        });
    }
}
