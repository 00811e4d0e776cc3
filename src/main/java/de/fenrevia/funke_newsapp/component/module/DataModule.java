package de.fenrevia.funke_newsapp.component.module;

import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.consentmanager.ConsentProvider;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseDisk;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCache;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCloud;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortRepository;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortUseCase;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureCache;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureCloud;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureRepository;
import de.fenrevia.funke_newsapp.data.app.repository.structure.StructureUseCase;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserCache;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserCloud;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserDisk;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserUseCase;
import de.fenrevia.funke_newsapp.flavor.ConsentManagement;
import de.fenrevia.funke_newsapp.util.CookieHelper;

/**
 * A module which uses lazy initialization.
 * Makes repositories and use cases for other components
 */
public class DataModule {

    private final JsonModule jsonModule;

    private NetworkModule networkModule;
    private FirebaseRepository firebaseRepository;
    private ConsentManagement consentManagement;
    private StructureUseCase structureUseCase;
    private StructureRepository structureRepository;
    private RessortCacheController ressortCacheController;

    private UserUseCase userUseCase;
    private UserRepository userRepository;
    private TrackingRepository trackingRepository;

    private final SharedPreferencesModule sharedPreferencesModule;

    private RessortRepository ressortRepository;
    private RessortUseCase ressortUseCase;

    /**
     * Instantiates a new Data module.
     *
     * @param jsonModule              the json module
     * @param sharedPreferencesModule the shared preferences module
     */
    public DataModule(
            JsonModule jsonModule, SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * Network communication is only set up once a local edition has been selected.
     * If a local edition has already been selected, then initiates network communication.
     *
     * @return true for all futures calls if local edition id has already been selected previously
     */
    public boolean init() {
        // Once networkModule is set it is never replaced, so a later change of edition id has no
        // effect on the base url until a new DataModule is built.
        if (networkModule != null) { // Already initialized since selection of edition id already exists
            return true;
        }
        // Get previously set edition id value from shared preferences
        String currentLocalEditionId = sharedPreferencesModule.getStringSynchronously(
                "CURRENT_LOCAL_EDITION_ID");

        // If the key is not found, we have not yet set a value. Don't initiate network module yet.
        if(currentLocalEditionId.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
            return false;
        }

        // Creates the Firebase repository if needed; a null config for a known id leaves
        // networkModule unset and returns false, so callers may retry later.
        FirebaseConfigLocalEdition firebaseConfigLocalEdition = getFirebaseRepository()
                .getFirebaseConfigLocalEditionVal(currentLocalEditionId);

        if(firebaseConfigLocalEdition != null) {
            String baseUrl = firebaseConfigLocalEdition.contentConfigUrl;
            networkModule = new NetworkModule(baseUrl);
            // Remember the base url in shared prefs
            sharedPreferencesModule.putStringSynchronously("lastBaseUrl", baseUrl);
            CookieHelper.init();
            return true;
        }
        return false;
    }

    /**
     * Gets shared preferences module to communicate with application shared preferences.
     *
     * @return the shared preferences module
     */
    public SharedPreferencesModule getSharedPreferencesModule() {
        return sharedPreferencesModule;
    }

    /**
     * Gets consent management.
     *
     * @return the consent management
     */
    public ConsentManagement getConsentManagement() {
        // Lazy getters here are not synchronized; calls are expected from one thread, otherwise
        // two instances may be created.
        if (consentManagement == null) consentManagement = provideConsentManagement();
        return consentManagement;
    }

    private ConsentProvider provideConsentManagement() {
        return new ConsentProvider();
    }

    /**
     * Gets structure use case responsible for calling structure service.
     *
     * @return the structure use case
     */
    public StructureUseCase getStructureUseCase() {
        if (structureUseCase == null) structureUseCase = provideStructureUseCase();
        return structureUseCase;
    }

    /**
     * Returns null before init has succeeded; because the getter caches only non-null values, a
     * later call after init builds the use case.
     */
    private StructureUseCase provideStructureUseCase() {
        StructureRepository structureRepository = getStructureRepository();
        if (structureRepository == null) {
            return null;
        }
        return new StructureUseCase(
                structureRepository,
                firebaseRepository,
                getSharedPreferencesModule());
    }

    /**
     * Gets ressort use case responsible for calling ressort service.
     *
     * @return the ressort use case
     */
    public RessortUseCase getRessortUseCase() {
        // Null, and not cached, until a ressort repository exists.
        if (ressortUseCase == null && getRessortRepository() != null) ressortUseCase = provideRessortUseCase();
        return ressortUseCase;
    }

    private RessortUseCase provideRessortUseCase() {
        return new RessortUseCase(
                getRessortRepository(),
                firebaseRepository,
                getSharedPreferencesModule());
    }

    /**
     * Gets user use case responsible for handling user logins.
     *
     * @return the user use case
     */
    public UserUseCase getUserUseCase() {
        // Null, and not cached, until a user repository exists.
        if (userUseCase == null && getUserRepository() != null) userUseCase = provideUserUseCase();
        return userUseCase;
    }

    private UserUseCase provideUserUseCase() {
        return new UserUseCase(
                getFirebaseRepository(),
                getUserRepository(),
                sharedPreferencesModule);
    }

    /**
     * Null until networkModule exists; the null is not cached, so the next call tries again.
     */
    private StructureRepository getStructureRepository() {
        if (structureRepository == null) structureRepository = provideStructureRepository();
        return structureRepository;
    }

    private StructureRepository provideStructureRepository() {
        if (networkModule == null) {
            return null;
        }
        return new StructureRepository(
                new StructureCache(),
                new StructureCloud(
                        jsonModule,
                        networkModule.getStructureService()));
    }

    /**
     * Gets firebase repository.
     *
     * @return the firebase repository
     */
    public FirebaseRepository getFirebaseRepository() {
        if (firebaseRepository == null) firebaseRepository = provideFirebaseRepository();
        return firebaseRepository;
    }

    private FirebaseRepository provideFirebaseRepository() {
        return new FirebaseRepository(
                jsonModule,
                new FirebaseDisk(jsonModule),
                sharedPreferencesModule);
    }

    public RessortRepository getRessortRepository() {
        if (ressortRepository == null) ressortRepository = provideRessortRepository();
        return ressortRepository;
    }

    private RessortRepository provideRessortRepository() {
        // Unlike the other providers this forces init; if no edition is selected networkModule
        // stays null and null is returned, so the next call tries again.
        if (networkModule == null && !init()) {
            return null;
        }
        return new RessortRepository(
                new RessortCache(),
                new RessortCloud(
                        networkModule.getRessortService()));
    }

    public UserRepository getUserRepository() {
        if (userRepository == null) userRepository = provideUserRepository();
        return userRepository;
    }

    private UserRepository provideUserRepository() {
        // Returns null without init; the null is not cached, so a later network setup is picked up.
        if (networkModule == null) {
            return null;
        }
        return new UserRepository(
                new UserCloud(
                        jsonModule,
                        networkModule.getLoginService(),
                        networkModule.getUserService()),
                new UserDisk(
                        jsonModule,
                        sharedPreferencesModule),
                new UserCache());
    }

    /**
     * Gets tracking repository.
     *
     * @return the tracking repository
     */
    public TrackingRepository getTrackingRepository() {
        if (trackingRepository == null) trackingRepository = provideTrackingRepository();
        return trackingRepository;
    }

    private TrackingRepository provideTrackingRepository() {
        return new TrackingRepository(
                getSharedPreferencesModule(),
                getConsentManagement());
    }

    /**
     * Gets network module.
     *
     * @return the network module
     */
    public NetworkModule getNetworkModule() {
        // Null until init has returned true.
        return networkModule;
    }

    /**
     * Provide ressort cache controller.
     *
     * @return the ressort cache controller
     */
    public RessortCacheController provideRessortCacheController() {
        // Independent of the network module, so available before an edition is chosen.
        if (ressortCacheController == null)
            ressortCacheController = new RessortCacheController();
        return ressortCacheController;
    }
}
