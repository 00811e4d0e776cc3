package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The preloaded ressorts, kept in memory per cache identifier together with the time they were
 * stored. The renew flag tells RessortUseCase to refresh the preloaded ressorts once; it starts
 * set, so the first load of a session preloads.
 */
public class RessortCacheController {

    private final ConcurrentHashMap<String, Entry> cache = new ConcurrentHashMap<>();
    private volatile boolean shouldRenewCache = true;

    public void add(String identifier, List<Ressort> ressorts) {
        if (ressorts != null) {
            cache.put(identifier, new Entry(System.currentTimeMillis(), ressorts));
        }
    }

    /**
     * Returns the ressorts stored for the identifier, or null when none are stored or they are
     * older than cachingTimeSeconds.
     */
    public List<Ressort> getCachedRessort(String identifier, long cachingTimeSeconds) {
        Entry entry = cache.get(identifier);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.savedAt > TimeUnit.SECONDS.toMillis(cachingTimeSeconds)) {
            cache.remove(identifier);
            return null;
        }
        return entry.ressorts;
    }

    public boolean isShouldRenewCache() {
        return shouldRenewCache;
    }

    public void setShouldRenewCache(boolean shouldRenewCache) {
        this.shouldRenewCache = shouldRenewCache;
    }

    private static class Entry {
        final long savedAt;
        final List<Ressort> ressorts;

        Entry(long savedAt, List<Ressort> ressorts) {
            this.savedAt = savedAt;
            this.ressorts = ressorts;
        }
    }
}
