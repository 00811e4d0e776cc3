package de.fenrevia.funke_newsapp.data.app.repository.user;

import de.fenrevia.funke_newsapp.data.app.model.login.Login;
import de.fenrevia.funke_newsapp.data.app.model.user.User;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Keeps the last login and user in memory for the running process.
 */
public class UserCache {

    private Login login;
    private User user;

    Single<Login> save(Login login) {
        return Single.fromCallable(() -> {
            this.login = login;
            return login;
        });
    }

    Single<User> save(User user) {
        return Single.fromCallable(() -> {
            this.user = user;
            return user;
        });
    }

    /**
     * Emits the cached login, or completes empty when there is none.
     */
    Maybe<Login> getLogin() {
        return Maybe.create(e -> {
            Login current = login;
            if (current != null) {
                e.onSuccess(current);
            }
            e.onComplete();
        });
    }

    Completable clear() {
        return Completable.fromAction(() -> {
            login = null;
            user = null;
        });
    }
}
