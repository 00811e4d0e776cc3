/*
 * Holds at most one parsed Structure in memory with the URL it was fetched from, and exposes read,
 * store and clear as lazy Rx sources that act only on subscription. The stored URL is not checked
 * on read, so get returns the last saved structure for any endpoint.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class StructureCache {

    private Tuple<String, Structure> cache;

    Maybe<Structure> get() {
        return Maybe.create(e -> {
            // Reading the field once into a local keeps a concurrent clear from nulling it between
            // the check and onSuccess.
            Tuple<String, Structure> current = cache;
            if (current != null) {
                e.onSuccess(current.y);
            }
            e.onComplete();
        });
    }

    Single<Structure> save(String url, Structure structure) {
        return Single.fromCallable(() -> {
            cache = new Tuple<>(url, structure);
            return cache.y;
        });
    }

    Completable clear() {
        return Completable.create(e -> {
            cache = null;
            e.onComplete();
        });
    }

}
