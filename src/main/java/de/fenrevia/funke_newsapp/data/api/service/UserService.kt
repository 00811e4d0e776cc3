package de.fenrevia.funke_newsapp.data.api.service

import de.fenrevia.funke_newsapp.data.api.model.user.ApiUser
import de.fenrevia.funke_newsapp.data.app.model.user.PurchaseSyncResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * UserService
 * - for the logged-in user's data and for syncing in-app purchases to Piano
 */
interface UserService {

    /**
     * Retrofit leaves out the appId parameter when it is null. The authorization value is sent
     * exactly as passed, so the caller adds any scheme prefix.
     */
    @GET
    fun getUser(
        @Url endpoint: String,
        @Header("Authorization") authorization: String,
        @Query("appId") appId: String?
    ): Single<ApiUser>

    /**
     * Posts the purchase fields as a form; the api token goes along as a query parameter.
     */
    @FormUrlEncoded
    @POST
    suspend fun syncPurchaseToken(
        @Url endpoint: String,
        @Query("api_token") apiToken: String,
        @FieldMap fields: Map<String, String>
    ): PurchaseSyncResponse?
}
