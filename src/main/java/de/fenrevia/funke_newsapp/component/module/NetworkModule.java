/*
 * Builds Retrofit service proxies against one backend base URL given at construction. Each service
 * getter creates its service on first call and caches it. All services come from one shared
 * Retrofit instance, which is itself created on first need. That instance uses an OkHttp client
 * with default-header and query interceptors and 100-second connect and read timeouts. The lazy
 * fields are filled by plain null checks with no locking.
 */
package de.fenrevia.funke_newsapp.component.module;

import de.fenrevia.funke_newsapp.auth.service.AuthService;
import de.fenrevia.funke_newsapp.component.module.interceptor.DefaultHeaderInterceptor;
import de.fenrevia.funke_newsapp.component.module.interceptor.QueryInterceptor;
import de.fenrevia.funke_newsapp.data.api.service.LoginService;
import de.fenrevia.funke_newsapp.data.api.service.RessortService;
import de.fenrevia.funke_newsapp.data.api.service.SearchService;
import de.fenrevia.funke_newsapp.data.api.service.StructureService;
import de.fenrevia.funke_newsapp.data.api.service.UserService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This module provides classes with Retrofit Clients.
 * Is initialized with the backend url at the beginning.
 * The url depends on the local edition selected by the user.
 */
public class NetworkModule {

    /**
     * Both timeouts are in milliseconds, as they are passed with TimeUnit.MILLISECONDS: 100 * 1000
     * = 100000 ms, which is 100 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 100 * 1000;
    private static final int READ_TIMEOUT = 100 * 1000;
    private final String baseUrl;
    private Retrofit retrofitForBackend;
    private DefaultHeaderInterceptor defaultHeaderInterceptor;
    private QueryInterceptor queryInterceptor;

    private SearchService searchService;
    private StructureService structureService;
    private RessortService ressortService;
    private UserService userService;
    private LoginService loginService;
    private AuthService authService;
    private HttpLoggingInterceptor loggingInterceptor;

    /**
     * Instantiates a new Network module.
     *
     * @param baseUrl the base url
     */
    public NetworkModule(String baseUrl) {
        // Retrofit requires a base URL that ends in a slash, so one is appended when it is
        // missing; for example "x/api" becomes "x/api/", while "x/api/" is kept as it is.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        this.baseUrl = baseUrl;

        loggingInterceptor = new HttpLoggingInterceptor();
    }


    /**
     * Created once and reused, so every service shares one OkHttp client and the same
     * interceptors.
     */
    private Retrofit getRetrofitForBackend() {
        if(retrofitForBackend==null) retrofitForBackend = provideRetrofitForBackend();
        return retrofitForBackend;
    }

    /**
     * The RxJava2 adapter lets service methods return RxJava 2 types, and the Gson converter maps
     * JSON bodies; requests resolve against the normalized baseUrl.
     */
    private Retrofit provideRetrofitForBackend() {
        OkHttpClient client = getOkHttpClient();
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        loggingInterceptor = null;
        // OkHttp runs application interceptors in the order they were added: the default-header
        // interceptor first, then the query interceptor.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(getDefaultHeaderInterceptor())
                .addInterceptor(getQueryInterceptor())
                .build();
    }

    /**
     * Cached, so any further client build reuses the same header interceptor object.
     */
    private DefaultHeaderInterceptor getDefaultHeaderInterceptor() {
        if(defaultHeaderInterceptor ==null) defaultHeaderInterceptor = provideDefaultHeaderInterceptor();
        return defaultHeaderInterceptor;
    }

    private DefaultHeaderInterceptor provideDefaultHeaderInterceptor() {
        return new DefaultHeaderInterceptor();
    }

    /**
     * Cached in the same way as the header interceptor.
     */
    private QueryInterceptor getQueryInterceptor() {
        if(queryInterceptor ==null) queryInterceptor = provideQueryInterceptor();
        return queryInterceptor;
    }

    private QueryInterceptor provideQueryInterceptor() {
        return new QueryInterceptor();
    }

    /**
     * The Structure service.
     *
     * @return the structure service
     */
    /*package*/ StructureService getStructureService() {
        // Package-private: DataModule reaches it when it builds the structure cloud source.
        if (structureService == null) structureService = provideStructureService();
        return structureService;
    }

    /**
     * Retrofit.create returns a proxy that implements the interface, and each of its calls goes
     * through the shared client.
     */
    private StructureService provideStructureService() {
        return getRetrofitForBackend().create(StructureService.class);
    }

    /**
     * The Ressort service.
     *
     * @return the ressort service
     */
    /*package*/ RessortService getRessortService() {
        // Package-private: DataModule uses it when it builds the ressort cloud source.
        if (ressortService == null) ressortService = provideRessortService();
        return ressortService;
    }

    private RessortService provideRessortService() {
        return getRetrofitForBackend().create(RessortService.class);
    }

    /**
     * The Search service.
     *
     * @return the search service
     */
    public SearchService getSearchService() {
        // Public, unlike the structure, ressort, user and login getters, so code outside this
        // package can call search directly.
        if (searchService == null) searchService = provideSearchService();
        return searchService;
    }

    private SearchService provideSearchService() {
        return getRetrofitForBackend().create(SearchService.class);
    }


    /**
     * The User service.
     *
     * @return the user service
     */
    /*package*/ UserService getUserService() {
        // Package-private: DataModule passes it, together with the login service, into the user
        // cloud source.
        if (userService == null) userService = provideUserService();
        return userService;
    }

    private UserService provideUserService() {
        return getRetrofitForBackend().create(UserService.class);

    }

    /**
     * The Login service.
     *
     * @return the login service
     */
    /*package*/ LoginService getLoginService() {
        // Also used only by DataModule for the user cloud source.
        if (loginService == null) loginService = provideLoginService();
        return loginService;
    }

    private LoginService provideLoginService() {
        return getRetrofitForBackend().create(LoginService.class);
    }

    /**
     * Gets auth service.
     *
     * @return the auth service
     */

    public AuthService getAuthService() {
        // Public; it is built from the same Retrofit instance, so auth calls use the same base
        // URL, timeouts and interceptors as the other services.
        if(authService==null) authService = provideAuthService();
        return authService;
    }

    private AuthService provideAuthService() {
        return getRetrofitForBackend().create(AuthService.class);
    }


}
