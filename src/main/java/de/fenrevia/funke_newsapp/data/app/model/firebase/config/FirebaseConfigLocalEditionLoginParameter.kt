package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * OpenID Connect sign-in of one local edition: the issuer (discovery at
 * issuer + "/.well-known/openid-configuration"), the client, the app's redirect URLs and the URL
 * that answers the user's subscription status.
 */
data class FirebaseConfigLocalEditionLoginParameter(
    @Expose
    @SerializedName("issuer")
    val issuer: String?,
    @Expose
    @SerializedName("clientID")
    val clientID: String,
    @Expose
    @SerializedName("clientSecret")
    val clientSecret: String?,
    @Expose
    @SerializedName("loginRedirectUrl")
    val loginRedirectUrl: String,
    @Expose
    @SerializedName("endSessionRedirectUrl")
    val endSessionRedirectUrl: String,
    @Expose
    @SerializedName("accessUrl")
    val accessUrl: String,
    @Expose
    @SerializedName("edition")
    val edition: String
)
