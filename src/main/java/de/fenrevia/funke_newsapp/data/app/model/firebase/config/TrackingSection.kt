package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A titled group of tracking systems on the privacy screen.
 */
data class TrackingSection(
    @Expose
    @SerializedName("title")
    val title: String,
    @Expose
    @SerializedName("systems")
    val systems: List<TrackingSystem>
)
