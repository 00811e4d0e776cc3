/*
 * Runs an OpenID Connect login and logout through the AppAuth library, using the login parameters
 * of the current local edition from ConfigurationManager, and keeps the resulting AuthState as
 * JSON in private shared preferences. startAuthProcess reads the issuer's discovery document and
 * opens a code-flow request in a browser tab. The redirect intent then goes to
 * parseCodeAndExchangeForToken, which trades the code for tokens and loads the user profile into
 * the shared user repository. Logout works the same way through startLogoutProcess and endSession.
 * Each step that changes authState saves it again.
 */
package de.fenrevia.funke_newsapp.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity
import de.fenrevia.funke_newsapp.util.AppRate
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.EndSessionResponse
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.browser.AnyBrowserMatcher
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import okio.buffer
import okio.source
import org.json.JSONObject
import timber.log.Timber

/**
 * The stored state is restored from preferences at construction, so a controller created after an
 * earlier login starts with its saved tokens.
 */
class AppAuthController(
    private val context: Context
) {
    /**
     * Any-browser service that is disposed and rebuilt at each login start, so this field must
     * stay a var.
     */
    private var authService: AuthorizationService =  createAuthorizationService()
    /**
     * Null when nothing is stored or the stored JSON cannot be read; writeAuthState saves whatever
     * this field holds at the moment it is called.
     */
    var authState: AuthState? = readAuthState()

    fun startAuthProcess() {
        // Read once and captured by the discovery callback, so the request uses the edition that
        // was current when login started.
        val currentLocalEdition = ConfigurationManager.getInstance().currentLocalEdition


        // Disposes the previous service before building a new one, so each login attempt has a
        // fresh AuthorizationService.
        recreateAuthorizationService()

        // With no edition, no login parameter or no issuer, the method returns quietly and
        // displayError is not called.
        currentLocalEdition?.loginParameter?.let { loginParameter ->

            loginParameter.issuer?.let { issuer ->
                AuthorizationServiceConfiguration.fetchFromIssuer(
                    Uri.parse(loginParameter.issuer), { serviceConfig, ex ->
                    if(ex != null){
                        // A discovery failure clears the current user and marks the login status
                        // false, the same handling used after every failed step.
                        displayError(ex)
                    }else {
                        serviceConfig?.let {
                            // A new AuthState replaces any previous one and drops its tokens; it
                            // is saved before the browser opens so the redirect handler can update
                            // it.
                            authState = AuthState(serviceConfig)
                            writeAuthState()

                            executeLoginAuthRequest(serviceConfig, currentLocalEdition)
                        }
                    }
                }, DefaultConnectionBuilder.INSTANCE)
            }
        }
    }

    private fun executeLoginAuthRequest(
        serviceConfiguration: AuthorizationServiceConfiguration,
        currentLocalEdition: FirebaseConfigLocalEdition
    ) {
        // Authorization code flow; offline_access asks the provider for a refresh token, which
        // loadCurrentUser needs to renew tokens.
        val authRequestBuilder =  AuthorizationRequest.Builder(
            serviceConfiguration,
            currentLocalEdition.loginParameter.clientID,
            ResponseTypeValues.CODE,
            Uri.parse(currentLocalEdition.loginParameter.loginRedirectUrl)
        ).setScope("openid email profile offline_access")

        val authRequest = authRequestBuilder.build()

        authenticate(authRequest)
    }

    private fun authenticate(authRequest: AuthorizationRequest) {
        try {
            // Custom tab intent that AppAuth uses to show the provider's login page in the matched
            // browser.
            val postAuthorizationIntent = authService.createCustomTabsIntentBuilder(authRequest.toUri()).build()

            val tabIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            val tabIntentSuccess = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            // From Android 12 a PendingIntent must declare its mutability; it is mutable so
            // AppAuth can fill in the response extras when it sends it.
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
            // Both intents open MainActivity with CLEAR_TOP, so the activity tells success from
            // cancel only by the response or exception in the extras.
            val redirectSuccessIntent = PendingIntent.getActivity(
                context,
                0,
                tabIntentSuccess,
                flag
            )
            val completionIntent = PendingIntent.getActivity(
                context,
                0,
                tabIntent,
                flag
            )

            authService.performAuthorizationRequest(
                authRequest,
                redirectSuccessIntent,
                completionIntent,
                postAuthorizationIntent
            )
        } catch (e: Exception){
            // Launch failures are only logged; displayError is not called, so the user state stays
            // as it was.
            Timber.e(e)
        }
    }
    
    private fun createAuthorizationService(): AuthorizationService{

        val configBuilder = AppAuthConfiguration.Builder()
        configBuilder.setBrowserMatcher(AnyBrowserMatcher.INSTANCE)
        configBuilder.setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)

        val appAuthConfig = configBuilder.build()

        return AuthorizationService(context, appAuthConfig)
    }

    private fun recreateAuthorizationService(){
        authService.dispose()
        authService = createAuthorizationService()
    }

    /**
     * Handles the redirect from the authorization request; runnable runs only after both the
     * tokens and the user info have loaded.
     */
    fun parseCodeAndExchangeForToken(
        intent: Intent,
        runnable: Runnable
    ){
        // The intent extras hold either a response or an exception; an intent holding neither
        // leads to displayError with null.
        val resp = AuthorizationResponse.fromIntent(intent)
        val ex = AuthorizationException.fromIntent(intent)

        // authState is a class that keeps track of the authorization state of your user
        // Based on what the server returned, we update authState with resp/ex (only one is filled at a time).
        authState?.update(resp, ex)

        writeAuthState()

        // this exchanges the authorization code with the Identity Provider for tokens
        if (resp != null) {
            exchangeCode(resp, runnable)
        } else {
            displayError(ex)
        }
    }

    /**
     * Runs the token exchange asynchronously; a null response does nothing, and the callback's
     * resp shadows the parameter.
     */
    private fun exchangeCode(resp: AuthorizationResponse?, onCompletion: Runnable) {
        if (resp != null) {

            // Empty map when the edition has no client secret, so no client_secret parameter is
            // sent then.
            val clientSecretParams = getClientSecretParams()

            val request = resp.createTokenExchangeRequest(clientSecretParams)

            authService.performTokenRequest(
                request
            ) { resp, ex ->
                authState?.update(resp, ex)

                // Saves the new tokens before the user lookup starts.
                writeAuthState()

                if (resp != null) {
                    // exchange succeeded
                    fetchUserInfo(onCompletion)
                } else {
                    displayError(ex)
                }
            }
        }
    }

    /**
     * Loads the profile on a new coroutine scope; any failure, including an HTTP error status, is
     * only logged, onCompletion does not run, and isLoadingCurrentUser is left unchanged.
     */
    private fun fetchUserInfo(onCompletion: Runnable?) {
        val currentLocalEdition = ConfigurationManager.getInstance().currentLocalEdition
        // Taken from the discovery document; when it is null the launched coroutine does nothing.
        val userInfoEndpoint = authState?.authorizationServiceConfiguration?.discoveryDoc?.userinfoEndpoint

        try {
            CoroutineScope(Job()).launch {
                userInfoEndpoint?.let { userInfoEndpoint ->
                    val httpConnection: HttpURLConnection = DefaultConnectionBuilder.INSTANCE.openConnection(userInfoEndpoint)

                    // The network read and the user status call both run on the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        httpConnection.setRequestProperty(
                            "Authorization",
                            "Bearer ${authState?.accessToken}"
                        )
                        // Redirects are not followed, so only the endpoint's own reply is read.
                        httpConnection.instanceFollowRedirects = false

                        try {
                            val jsonString: String = httpConnection.inputStream.source().buffer()
                                .readString(Charset.forName("UTF-8"))

                            val jsonObject = JSONObject(jsonString)

                            // Missing claims become null instead of throwing, through
                            // getStringOrNull.
                            var evolverId: String? = jsonObject.getStringOrNull("evolverid")
                            var firstName: String? = jsonObject.getStringOrNull("given_name")
                            var lastName: String? = jsonObject.getStringOrNull("family_name")


                            val date: String? = getRequestDate()

                            // Without an edition the profile has been read, but nothing is stored
                            // and onCompletion does not run.
                            if(currentLocalEdition == null){
                                return@withContext;
                            }

                            // Blocking call; its access value becomes the access field of the
                            // stored User.
                            val userStatus = App.getComponent().dataModule.networkModule.authService.fetchUserStatus(currentLocalEdition.loginParameter.accessUrl, date, evolverId, currentLocalEdition.loginParameter.edition);

                            // The last two fields are always empty strings here.
                            val user: User? = User(evolverId,
                                firstName,
                                lastName,
                                userStatus.access,
                                "",
                                "")

                            App.getComponent().dataModule.userRepository.currentUser = user;
                            // Publishes the user first, then clears the loading flag and sets the
                            // login status true.
                            App.getComponent().dataModule.userRepository.isLoadingCurrentUser = false;
                            AppRate.setUserLoginStatus(true);

                            httpConnection.disconnect();

                            onCompletion?.run();
                        } catch (e: Exception){
                            Timber.e(e)
                        }
                    }
                }
            }
        } catch (e: Exception){
            Timber.e(e)
        }
    }

    /**
     * Device-local date without time, with a four-digit year and a zero-padded month and day.
     */
    internal fun getRequestDate(): String{
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        return LocalDateTime.now().format(formatter);
    }

    /**
     * Asks the provider to end its session; nothing happens when no state is stored or the state
     * has no service configuration.
     */
    fun startLogoutProcess() {
        val currentLocalEdition = ConfigurationManager.getInstance().currentLocalEdition

        val configuration = authState?.let {
            it.authorizationServiceConfiguration?.let {
                // The ID token is sent as a hint, and the post-logout redirect comes from the
                // current edition.
                EndSessionRequest
                    .Builder(it)
                    .setIdTokenHint(authState?.idToken)
                    .setPostLogoutRedirectUri(Uri.parse(currentLocalEdition?.loginParameter?.endSessionRedirectUrl))
                    .build()
            }
        }

        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }


        // The result comes back later as an intent to MainActivity, and endSession reads it from
        // there.
        configuration?.let {
            authService.performEndSessionRequest(
                configuration,
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java,),
                    flags
                ),
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    flags
                )
            )
        }
    }

    /**
     * Clears the current user and marks the login status false; the exception is logged only when
     * the repository is null.
     */
    private fun displayError(ex: AuthorizationException?) {
        App.getComponent().dataModule.userRepository?.let {
            it.currentUser = null;
            it.isLoadingCurrentUser = false;
        } ?: run{
            Timber.e(ex);
        }

        AppRate.setUserLoginStatus(false);
    }

    /**
     * Any read or parse error is swallowed and treated as having no stored state.
     */
    private fun readAuthState(): AuthState? {
        try{
            val jsonString = context.getSharedPreferences(AUTH_SHARED_PREFS, Context.MODE_PRIVATE).getString(
                AUTH_KEY, null)
            if (jsonString != null) {
                return AuthState.jsonDeserialize(jsonString)
            }
        } catch (e: java.lang.Exception){ }

        return null
    }
    /**
     * Uses apply, so the write happens in the background; storing null for the key removes it.
     */
    private fun writeAuthState() {
        context.getSharedPreferences(AUTH_SHARED_PREFS, Context.MODE_PRIVATE)
            .edit().apply {
                if (authState != null) {
                    putString(
                        AUTH_KEY,
                        authState?.jsonSerializeString()
                    )
                } else {
                    putString(AUTH_KEY, null)
                }
            }.apply()
    }

    /**
     * Does nothing when no access token is stored, and runnable does not run in that case.
     */
    fun loadCurrentUser(runnable: Runnable) {
         if(shouldRefreshUser()){
             // refresh the tokens if needed, then reload the user; on failure the stored auth state is dropped
             authState?.performActionWithFreshTokens(
                 authService,
                getClientSecretParams()
                ) { accessToken, _, ex ->
                 if (ex != null) {
                     // A failed refresh erases the stored state in memory and in preferences; the
                     // current user is not changed and runnable does not run.
                     authState = null
                     writeAuthState()
                 } else {
                     // The refreshed tokens are stored, then the user is reloaded and the
                     // completion callback runs once it is stored.
                     writeAuthState()
                     fetchUserInfo(runnable)
                 }
             }
         }
    }

    /**
     * True whenever an access token is stored, even an expired one; the null check on authState is
     * already covered by the second check.
     */
    private fun shouldRefreshUser(): Boolean {
        return authState != null && authState?.accessToken != null
    }

    /**
     * Handles the logout redirect; user data is cleared and runnable runs whether or not the
     * provider confirmed the logout.
     */
    fun endSession(intent: Intent, runnable: Runnable) {
        val resp = EndSessionResponse.fromIntent(intent)
        val ex = AuthorizationException.fromIntent(intent)

        if (resp != null) {
            // Only a confirmed logout erases the stored tokens; after a failure they stay saved.
            authState = null
            writeAuthState()
        } else {
            displayError(ex)
        }

        clearUserData();

        runnable.run();
    }

    private fun clearUserData(){
        App.getComponent().dataModule.userRepository.currentUser = null;
        App.getComponent().dataModule.userRepository.isLoadingCurrentUser = false;

        AppRate.setUserLoginStatus(false);
    }


    /**
     * Returns an empty map, never null, when no secret is set.
     */
    private fun getClientSecretParams(): Map<String, String>? {
        val currentLocalEdition = ConfigurationManager.getInstance().currentLocalEdition

        return if (currentLocalEdition?.loginParameter?.clientSecret != null)
            mapOf("client_secret" to currentLocalEdition.loginParameter.clientSecret) else emptyMap()

    }

    /**
     * Starts a login only when no access token is left after the check below; expiry is not looked
     * at here.
     */
    fun maybeStartAuthProcess() {
        var authState = checkAuthStateIsValidOrReset()
        val accessToken = authState?.accessToken

        if (authState == null || accessToken == null || accessToken.isEmpty()) {
            // need to start auth anew
            startAuthProcess()
        }
    }

    /*
    * reads the stored auth state and drops it when no user is currently loaded
    * */
    private fun checkAuthStateIsValidOrReset(): AuthState? {
        var authState = readAuthState()
        // Stored tokens with no loaded user count as stale and are erased from memory and from
        // preferences.
        if (authState != null && App.getComponent().dataModule.userRepository.currentUser == null) {
            authState = null
            // The field must be set as well, because writeAuthState saves the field and not this
            // local.
            this.authState = authState
            writeAuthState()
        }

        return authState
    }

    /**
     * getString throws for a missing key, and the catch turns that into null.
     */
    internal fun JSONObject.getStringOrNull(key: String): String? {
        return try {
            this.getString(key)
        } catch (e : Exception){
            null
        }
    }

    companion object {
        /**
         * Preferences file and key that hold the serialized AuthState JSON.
         */
        const val AUTH_SHARED_PREFS = "auth_shared_prefs"
        const val AUTH_KEY = "authStateJson"
    }
}
