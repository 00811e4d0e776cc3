/*
 * Wraps a nullable registration banner; @Expose only takes effect when Gson is set to skip fields
 * without that annotation.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FirebaseConfigBannerSettings(
    @Expose
    @SerializedName("registrationBanner") val registrationBanner: FirebaseRegistrationBanner?
)
