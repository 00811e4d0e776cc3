package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * MyCard: the page the card web view starts on (the "Inital" spelling is the callers'), the
 * domains it may browse, and the alert shown for a QR code that is not a card link.
 */
data class FirebaseConfigMyCardSettings(
    @Expose
    @SerializedName("initalUrl")
    val initalUrl: String?,
    @Expose
    @SerializedName("allowedUrlsDomains")
    val allowedUrlsDomains: List<String>?,
    @Expose
    @SerializedName("wrongQrErrorAlertTitle")
    val wrongQrErrorAlertTitle: String?,
    @Expose
    @SerializedName("wrongQrErrorAlertDescription")
    val wrongQrErrorAlertDescription: String?
)
