package de.fenrevia.funke_newsapp.auth.service

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Asks the edition's access url whether a logged-in user may read plus articles.
 */
interface AuthService {

    /**
     * date is the day of the request (yyyy-MM-dd), evolverId the user's id from the sign-in.
     */
    @GET
    suspend fun fetchUserStatus(
        @Url accessUrl: String?,
        @Query("date") date: String?,
        @Query("evolverId") evolverId: String?,
        @Query("edition") edition: String?
    ): UserWebSubscriptionStatus
}
