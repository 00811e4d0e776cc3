package de.fenrevia.funke_newsapp.data.app.repository.user;

import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.login.Login;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Persists login, user (both as JSON) and the login credentials in the app preferences.
 */
public class UserDisk {

    private static final String KEY_LOGIN = "user.login";
    private static final String KEY_USER = "user.user";
    private static final String KEY_USERNAME = "user.credentials.username";
    private static final String KEY_PASSWORD = "user.credentials.password";

    private final JsonModule jsonModule;
    private final SharedPreferencesModule sharedPreferencesModule;

    public UserDisk(JsonModule jsonModule, SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * Username (x) and password (y); each is "" when none is stored.
     */
    Tuple<String, String> getCredentials() {
        return new Tuple<>(
                sharedPreferencesModule.getStringSynchronously(KEY_USERNAME, ""),
                sharedPreferencesModule.getStringSynchronously(KEY_PASSWORD, ""));
    }

    void saveCredentials(String username, String password) {
        sharedPreferencesModule.putStringSynchronously(KEY_USERNAME, username);
        sharedPreferencesModule.putStringSynchronously(KEY_PASSWORD, password);
    }

    Single<Login> save(Login login) {
        return Single.fromCallable(() -> {
            sharedPreferencesModule.putStringSynchronously(KEY_LOGIN, jsonModule.getGson().toJson(login));
            return login;
        });
    }

    Single<User> save(User user) {
        return Single.fromCallable(() -> {
            sharedPreferencesModule.putStringSynchronously(KEY_USER, jsonModule.getGson().toJson(user));
            return user;
        });
    }

    /**
     * Emits the stored login, or completes empty when none is stored.
     */
    Maybe<Login> getLogin() {
        return Maybe.create(e -> {
            String json = sharedPreferencesModule.getStringSynchronously(KEY_LOGIN);
            if (!json.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
                e.onSuccess(jsonModule.getGson().fromJson(json, Login.class));
            }
            e.onComplete();
        });
    }

    Completable clearDisk(boolean removeCredentials) {
        return Completable.fromAction(() -> {
            sharedPreferencesModule.removeSynchronously(KEY_LOGIN);
            sharedPreferencesModule.removeSynchronously(KEY_USER);
            if (removeCredentials) {
                sharedPreferencesModule.removeSynchronously(KEY_USERNAME);
                sharedPreferencesModule.removeSynchronously(KEY_PASSWORD);
            }
        });
    }
}
