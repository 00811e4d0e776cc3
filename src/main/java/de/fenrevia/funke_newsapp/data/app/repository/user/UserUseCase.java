package de.fenrevia.funke_newsapp.data.app.repository.user;

import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.Completable;

/**
 * User actions for the presentation layer; the work is done by UserRepository.
 */
public class UserUseCase {

    private final UserRepository userRepository;

    public UserUseCase(FirebaseRepository firebaseRepository, UserRepository userRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.userRepository = userRepository;
    }

    /**
     * Removes the stored login, user and credentials from disk and cache.
     */
    public Completable clearAllSavedData() {
        return userRepository.clearAllSavedData();
    }

    /**
     * What a login needs: the request body and the login and user endpoints.
     */
    public static class DataHolder {
        public final LoginPostModel loginPostModel;
        public final String endpointLogin;
        public final String endpointUser;

        public DataHolder(LoginPostModel loginPostModel, String endpointLogin, String endpointUser) {
            this.loginPostModel = loginPostModel;
            this.endpointLogin = endpointLogin;
            this.endpointUser = endpointUser;
        }

        /**
         * Names the endpoints only, so logging it does not reveal the credentials.
         */
        @Override
        public String toString() {
            return "DataHolder{endpointLogin='" + endpointLogin + "', endpointUser='" + endpointUser + "'}";
        }
    }
}
