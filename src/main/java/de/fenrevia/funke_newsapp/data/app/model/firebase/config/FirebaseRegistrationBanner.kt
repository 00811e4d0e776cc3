package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Texts of the banner that asks a buyer to register after an in-app purchase.
 */
data class FirebaseRegistrationBanner(
    @Expose
    @SerializedName("title")
    val title: String?,
    @Expose
    @SerializedName("text")
    val text: String?,
    @Expose
    @SerializedName("buttonText")
    val buttonText: String?
)
