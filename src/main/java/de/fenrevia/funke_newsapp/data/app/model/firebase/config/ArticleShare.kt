/*
 * Two optional parts, a host and a scheme, that Gson reads from same-named JSON keys; either may
 * be null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class ArticleShare(
    @SerializedName("customShareHost")
    val customShareHost: String?,
    @SerializedName("customShareScheme")
    val customShareScheme: String?
)
