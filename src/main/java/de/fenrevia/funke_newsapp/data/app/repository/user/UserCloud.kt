/*
 * Wraps the login and user services and turns their raw responses into app Login and User models
 * via UserTransformer and the injected JsonModule. login picks between a form-encoded call and a
 * body call using a flag on the configured local edition that matches the stored edition id. get
 * authorizes with the access token as a Bearer header. syncPurchaseToken packs the first stored
 * in-app purchase into a JSON string and sends it, with parameters from the flavor configuration,
 * for the signed-in user.
 */
package de.fenrevia.funke_newsapp.data.app.repository.user

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.JsonModule
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel
import de.fenrevia.funke_newsapp.data.api.service.LoginService
import de.fenrevia.funke_newsapp.data.api.service.UserService
import de.fenrevia.funke_newsapp.data.app.model.login.Login
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.data.app.transformer.UserTransformer
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import io.reactivex.Single
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import timber.log.Timber

class UserCloud(
    private val jsonModule: JsonModule,
    private val loginService: LoginService,
    internal val userService: UserService
)
{
    fun login(endpoint: String, loginPostModel: LoginPostModel): Single<Login> {

        // Defaults to the body-encoded login, so any failure while reading preferences or config
        // keeps that path.
        var loginRequestEncodeInUrl = false
        try {
            // The current local edition decides whether the login request is sent URL-encoded
            val currentLocalEditionId: String? = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta")
            // If no stored id exists, "sta" is used, and when no edition matches, firstOrNull
            // yields null, so the flag stays false.
            val localEdition = App.getFirebaseDataHolder().config.localEditions.firstOrNull { it.id == currentLocalEditionId }
            loginRequestEncodeInUrl = localEdition?.loginRequestEncodeInUrl ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return if (loginRequestEncodeInUrl) {
            // toMap flattens the post model into form fields for the URL-encoded variant.
            loginService.loginUrlEncoded(endpoint, loginPostModel.toMap()).map { UserTransformer.transform(jsonModule, it) }
        } else {
            loginService.login(endpoint, loginPostModel).map { UserTransformer.transform(jsonModule, it) }
        }
    }

    fun get(endpoint: String, accessToken: String, appId: String?): Single<User> {
        // appId may be null and is passed through unchanged.
        return userService.getUser(endpoint, "Bearer $accessToken", appId).map{ UserTransformer.transform(jsonModule, it) }
    }

    fun syncPurchaseToken() {
        val userInAppPurchaseList = ConfigurationManager.getInstance().userInAppPurchaseList
        // Only the first purchase is sent, and a null or empty list makes this a no-op.
        userInAppPurchaseList?.firstOrNull()?.let {
            val flavorConfiguration = FlavorConfigurator.configuration()
            val endpoint = flavorConfiguration.pianoInitParams().endpoint
            val apiToken = flavorConfiguration.pianoInitParams().apiToken
            val aid = flavorConfiguration.pianoInitParams().aid
            val termId = flavorConfiguration.pianoInitParams().termId

            val jsonObject = JSONObject()
            jsonObject.put(inAppSignatureData,it.signature)
            jsonObject.put(inAppPurchaseData,it.originalJson)

            val fields = jsonObject.toString()
            val userId = App.getComponent().getDataModule().userRepository.currentUser?.userId
            // Without a signed-in user, no request is made.
            if (userId != null) {
                // The request runs asynchronously, so this method returns before the sync
                // finishes.
                val scope = CoroutineScope(Job())
                scope.launch {
                    val response = userService.syncPurchaseToken(
                        endpoint,
                        apiToken,
                        mapOf("check_validity" to "true",
                            "uid" to userId,
                            "aid" to aid,
                            "term_id" to termId,
                            "fields" to fields))
                    // The response is only logged, and its result doesn't affect any state here.
                    Timber.d("piano purchase sync code: ${response?.code}")
                }
            }

        }
    }

    companion object {
        /**
         * Keys of the JSON object sent as the "fields" parameter.
         */
        internal const val inAppPurchaseData = "INAPP_PURCHASE_DATA"
        internal const val inAppSignatureData =  "INAPP_DATA_SIGNATURE"
    }
}
