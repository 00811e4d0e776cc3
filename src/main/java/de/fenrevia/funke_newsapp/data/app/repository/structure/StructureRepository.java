/*
 * Chooses between the in-memory StructureCache and the network StructureCloud according to a
 * DataSourceStrategy. Every network load is saved to the cache before it is emitted, so later
 * cache-first or cache-only reads return the last fetched structure.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;

import io.reactivex.Completable;
import io.reactivex.Single;

public class StructureRepository {

    private final StructureCloud cloud;
    private final StructureCache cache;


    public StructureRepository(StructureCache cache, StructureCloud cloud) {
        this.cache = cache;
        this.cloud = cloud;
    }

    /**
     * Any strategy other than CLOUD_ONLY and TEST_CACHE_ONLY falls through to cache-first.
     */
    Single<Structure> getStructure(DataSourceStrategy strategy, String endpoint) {
        if (strategy.equals(DataSourceStrategy.CLOUD_ONLY)) {
            return getStructureFromServerAndCache(endpoint);
        } else if (strategy.equals(DataSourceStrategy.TEST_CACHE_ONLY)) {
            return getStructureFromCacheOnly();
        } else {
            return getStructureFromCacheFirst(endpoint);
        }
    }

    private Single<Structure> getStructureFromServerAndCache(String endpoint) {
        return cloud
                .get(endpoint)
                .flatMap(structure -> cache.save(endpoint, structure));
    }

    private Single<Structure> getStructureFromCacheFirst(String endpoint) {
        return cache
                .get()
                .switchIfEmpty(getStructureFromServerAndCache(endpoint));
    }

    private Single<Structure> getStructureFromCacheOnly() {
        return cache
                .get()
                .toSingle();
    }

    Completable clearCache() {
        return cache.clear();
    }

}
