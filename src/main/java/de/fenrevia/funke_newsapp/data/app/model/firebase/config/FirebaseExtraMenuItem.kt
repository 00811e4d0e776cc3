package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An extra entry of the drawer's settings tab; type is the raw value of an ExtraMenuItemActionType.
 */
data class FirebaseExtraMenuItem(
    @Expose
    @SerializedName("title")
    val title: String?,
    @Expose
    @SerializedName("type")
    val type: String?
)
