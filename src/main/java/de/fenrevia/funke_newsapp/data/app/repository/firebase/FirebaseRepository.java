/*
 * Loads the app's config and style JSON from Firebase Remote Config, turns them into a
 * FirebaseDataHolder, and serves local-edition lookups and endpoint URLs from it. The constructor
 * applies fetch settings and registers disk-stored defaults under the staging or production config
 * key, chosen by a shared-preferences flag that the other methods read again on each call.
 * getFirebaseDataHolder goes to the network until a fetch succeeds, then reads the activated
 * values; each path that builds a holder also stores the config's user agent in shared
 * preferences. After a successful fetch the new JSON is compared with the copy cached in shared
 * preferences, and a changed login issuer or access URL for a matching local edition starts a
 * logout.
 */
package de.fenrevia.funke_newsapp.data.app.repository.firebase;

import com.google.firebase.FirebaseException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.JsonModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEditionLoginParameter;
import de.fenrevia.funke_newsapp.data.app.transformer.FirebaseTransformer;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.LogUtils;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRepository {

    private static final String CONFIG_JSON_KEY                = "config"                 ;
    private static final String CONFIG_STAGING_JSON_KEY        = "config_staging"         ;
    /**
     * Public key of the boolean preference that selects the staging config key instead of the
     * production one.
     */
    public  static final String IS_STAGING_KEY                 = "isStaging"              ;
    private static final String STYLE_JSON_KEY                 = "style"                  ;

    /**
     * Assigned in setupFirebaseConfig and used by every read and fetch.
     */
    private FirebaseRemoteConfig firebaseRemoteConfig;

    private final JsonModule jsonModule;

    private final FirebaseDisk disk;
    private final SharedPreferencesModule sharedPreferencesModule;

    /**
     * Set true when a fetch succeeds and reset to false when the activated config cannot be
     * parsed; a failed fetch leaves it unchanged.
     */
    private boolean fetchedDataBefore = false;


    public FirebaseRepository(JsonModule jsonModule, FirebaseDisk disk, SharedPreferencesModule sharedPreferencesModule) {

        this.jsonModule = jsonModule;
        this.disk = disk;
        this.sharedPreferencesModule = sharedPreferencesModule;

        // setupFirebaseConfig must run first, since setDefaults calls firebaseRemoteConfig, which
        // is null until then.
        setupFirebaseConfig();
        setDefaults();
    }

    private void setDefaults() {

        // Defaults are registered only under the key for the mode active at construction, so
        // switching the flag later leaves the other config key without these defaults.
        final boolean isStaging = sharedPreferencesModule.getBooleanSynchronously(IS_STAGING_KEY);
        FirebaseDataHolder data = disk.getFirebaseDefaults(isStaging);
        final Map<String, Object> firebaseDefaults = new HashMap<>();

        // Both parts must be present; otherwise no defaults are registered and reads fall back to
        // whatever Remote Config already holds.
        if(data.style != null && data.config != null) {
            firebaseDefaults.put(isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY, jsonModule.getGson().toJson(data.config));
            firebaseDefaults.put(STYLE_JSON_KEY, jsonModule.getGson().toJson(data.style));
            firebaseRemoteConfig.setDefaultsAsync(firebaseDefaults);
        }
    }

    private void setupFirebaseConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The 120-second minimum fetch interval does not limit fetchUpdates, which passes an
        // explicit zero expiration to fetch.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(120)
                .setFetchTimeoutInSeconds(100000)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
    }

    /**
     * USE THIS METHOD WHICH AVOID LAST REFRESH INTERVAL
     */
    public Single<FirebaseDataHolder> getFirebaseDataHolder() {
        // Only the first call, or the first after a config that could not be read, goes to the
        // network; later calls read the last activated values, so fetchUpdates must be called
        // directly to refresh.
        if(!fetchedDataBefore) {
            return fetchUpdates();
        } else {
            return Single.just(getFirebaseDataHolderValue());
        }
    }

    /**
     * Reads the active or default values synchronously without touching the network; a parse
     * failure in transform is thrown to the caller.
     */
    private FirebaseDataHolder getFirebaseDataHolderValue() {
        final boolean isStaging = sharedPreferencesModule.getBooleanSynchronously(IS_STAGING_KEY);

        String configJsonKey = isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY;
        String configJson = firebaseRemoteConfig.getString(configJsonKey);
        String styleJson = firebaseRemoteConfig.getString(STYLE_JSON_KEY);

        FirebaseDataHolder data = FirebaseTransformer.transform(jsonModule, configJson, styleJson);

        saveUserAgentSuffix(data);
        return data;
    }

    /**
     * Writes through the app component's preferences module rather than the injected one, and any
     * exception is only printed, so a failed write goes unnoticed.
     */
    private void storeValue(String key, String value) {
        try {
            App.getComponent().getDataModule()
                .getSharedPreferencesModule()
                .putStringSynchronously(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty string when the key has never been stored, which checkForLoginConfigChanged
     * reads as an empty cache.
     */
    private String retrieveValue(String key) {
        return App.getComponent().getDataModule()
            .getSharedPreferencesModule()
            .getStringSynchronously(key, "");
    }

    /**
     * The staging flag is read once when this method is called, but the fetch itself starts only
     * when the returned Single is subscribed, and each subscription starts a new fetch.
     */
    public Single<FirebaseDataHolder> fetchUpdates() {
        LogUtils.log("Fetching FirebaseConfig Update");
        final boolean isStaging = sharedPreferencesModule.getBooleanSynchronously(IS_STAGING_KEY);

        // An expiration of 0 treats any cached values as stale, so every call asks the server.
        return Single.create(emitter -> firebaseRemoteConfig.fetch(0).addOnCompleteListener(task -> {
                if(task.isSuccessful()) {
                    LogUtils.log("FirebaseConfig Update completed");
                    this.fetchedDataBefore = true;
                    // This completion listener runs whether or not activation succeeded, so the
                    // reads below see either the new values or the previously active ones.
                    firebaseRemoteConfig.activate().addOnCompleteListener((activation) -> {
                        String key = isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY;
                        String configJson = firebaseRemoteConfig.getString(key);
                        String styleJson = firebaseRemoteConfig.getString(STYLE_JSON_KEY);

                        FirebaseDataHolder data;
                        try {
                            data = FirebaseTransformer.transform(jsonModule, configJson, styleJson);
                        } catch(Exception exception) {
                            // The next load fetches again instead of reading the unreadable values.
                            this.fetchedDataBefore = false;
                            emitter.onError(new FirebaseException("not able to parse FirebaseConfig"));
                            return;
                        }
                        // The user agent is saved before the login comparison, so it is updated
                        // even if that comparison later logs the user out.
                        saveUserAgentSuffix(data);

                        checkForLoginConfigChanged(key, configJson, styleJson, data);

                        emitter.onSuccess(data);
                    });

                } else if (task.isCanceled()) {
                    // A failed fetch is answered by the failure listener below, with the active or
                    // default values.
                    emitter.onError(new FirebaseException("FirebaseConfig Update failed"));
                }
        }).addOnFailureListener((e) -> {
            // Falls back to the active or default values and reports success if they parse;
            // fetchedDataBefore stays false, so the next getFirebaseDataHolder call fetches again.
            LogUtils.log("FirebaseConfig Update failed");
            LogUtils.log(e);

            String configJson  = firebaseRemoteConfig.getString(isStaging ? CONFIG_STAGING_JSON_KEY : CONFIG_JSON_KEY);
            String styleJson  = firebaseRemoteConfig.getString(STYLE_JSON_KEY);
            FirebaseDataHolder data;

            try {
                data = FirebaseTransformer.transform(jsonModule, configJson, styleJson);
            } catch(Exception exception) {
                exception.printStackTrace();
                emitter.onError(new FirebaseException("not able to parse FirebaseConfig"));
                return;
            }

            saveUserAgentSuffix(data);
            emitter.onSuccess(data);

        }).addOnCanceledListener(() -> {
            emitter.onError(new FirebaseException("FirebaseConfig Update canceled"));
        }));
    }

    /**
     * Compares login parameters of the newly fetched config against the JSON cached in shared
     * preferences, then replaces that cache with the new JSON.
     */
    private void checkForLoginConfigChanged(String key, String newConfigJson, String newStyleJson, FirebaseDataHolder data) {
        // check cached config for login params before its going to get replaced with a new version.
        try {
            String cachedConfigJson = retrieveValue(key);
            String cachedStyleJson = retrieveValue(STYLE_JSON_KEY);

            // With no cached copy there is nothing to compare, so the first run only stores the
            // new JSON and never starts a logout.
            if(cachedConfigJson.isEmpty() || cachedStyleJson.isEmpty()) {
                storeValue(key, newConfigJson);
                storeValue(STYLE_JSON_KEY, newStyleJson);
                return;
            }

            FirebaseDataHolder oldData = FirebaseTransformer.transform(jsonModule, cachedConfigJson, cachedStyleJson);

            // Editions are paired by id ignoring case; a null edition list on either side throws
            // and ends up in the catch below.
            for(final FirebaseConfigLocalEdition newLocalEdition : data.config.localEditions) {
                for(final FirebaseConfigLocalEdition oldLocalEdition : oldData.config.localEditions) {
                    if(newLocalEdition.id.equalsIgnoreCase(oldLocalEdition.id)) {
                        FirebaseConfigLocalEditionLoginParameter newParams = newLocalEdition.loginParameter;
                        FirebaseConfigLocalEditionLoginParameter oldParams = oldLocalEdition.loginParameter;

                        // Only pairs where both sides have non-null parameters with non-empty
                        // issuer and access URL are compared, so adding or removing login
                        // parameters never logs out.
                        if (
                            newParams != null &&
                            oldParams != null &&
                            !oldParams.getIssuer().isEmpty() &&
                            !newParams.getIssuer().isEmpty() &&
                            !oldParams.getAccessUrl().isEmpty() &&
                            !newParams.getAccessUrl().isEmpty()
                        ) {
                            // login config has changed!!! take actions
                            if (
                                !oldParams.getIssuer().equalsIgnoreCase(newParams.getIssuer()) ||
                                    !oldParams.getAccessUrl().equalsIgnoreCase(newParams.getAccessUrl())
                            ) {
                                // Runs once for each matching edition whose issuer or access URL
                                // differs ignoring case, for example an old issuer "a" against a
                                // new issuer "b".
                                App.getAuthController().startLogoutProcess();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A parse or lookup failure is only printed, and execution still reaches the writes
            // below, so an unreadable cache is replaced by the new JSON.
            e.printStackTrace();
        }

        // Storing after the comparison makes this version the baseline for the next fetch.
        storeValue(key, newConfigJson);
        storeValue(STYLE_JSON_KEY, newStyleJson);
    }

    public enum ENDPOINT {
        STRUCTURE, SEARCH, RESSORT, LOGIN, USER
    }

    /**
     * Resolves the local edition through getFirebaseDataHolder, so the call may trigger a network
     * fetch; LOGIN and USER yield an empty string, and an unknown edition id makes the Single
     * fail, because localEdition is then null.
     */
    public Single<String> getEndpointUrl(ENDPOINT endpoint, String localEditionId, String apiKey) {
        return getSelectedLocalEdition(localEditionId)
            .map((localEdition) -> {
                String url;
                if(endpoint == ENDPOINT.STRUCTURE) {
                    url = localEdition.contentConfigUrl;
                } else if(endpoint == ENDPOINT.RESSORT) {
                    url = localEdition.ressortUrl;
                } else if(endpoint == ENDPOINT.SEARCH) {
                    url = localEdition.searchUrl;
                } else {
                    url = "";
                }

                // Applied to every result, including the empty string.
                return LayoutUtils.removeUnwantedDoubleSlashes(url);
            });
    }

    public Single<String> getLoginEndpointUrl(ENDPOINT endpoint, String localEditionId) {
        return null;
    }

    private boolean shouldExcludeVersioning() {
        return FlavorConfigurator.Companion.configuration().shouldExcludeVersioning();
    }

    /**
     * If no edition matches, the mapper returns null, which RxJava 2 turns into a
     * NullPointerException error on the Single.
     */
    public Single<FirebaseConfigLocalEdition> getSelectedLocalEdition(String localEditionId) {
        return getFirebaseDataHolder()
                .map(data -> getFirebaseConfigLocalEdition(localEditionId, data));
    }

    /**
     * Synchronous variant that never fetches and returns null when no edition matches.
     */
    public FirebaseConfigLocalEdition getFirebaseConfigLocalEditionVal(String localEditionId) {
        return getFirebaseConfigLocalEdition(localEditionId, getFirebaseDataHolderValue());
    }

    /**
     * Matches ids exactly and case-sensitively, unlike the case-insensitive pairing in
     * checkForLoginConfigChanged; the first match wins, and a null list or no match gives null.
     */
    private FirebaseConfigLocalEdition getFirebaseConfigLocalEdition(String localEditionId, FirebaseDataHolder data) {
        List<FirebaseConfigLocalEdition> localEditions = data.config.localEditions;
        if (localEditions != null) {
            for (final FirebaseConfigLocalEdition localEdition : localEditions) {
                if (localEdition.id.equals(localEditionId)) {
                    return localEdition;
                }
            }
        }

        return null;
    }

    private void saveUserAgentSuffix(FirebaseDataHolder data) {
        // Stored under the literal key "User-Agent", overwriting the previous value on every
        // successful parse.
        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("User-Agent", data.config.userAgent);
    }
}
