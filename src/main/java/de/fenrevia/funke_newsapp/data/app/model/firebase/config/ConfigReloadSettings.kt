/*
 * Wraps a single nullable Double that Gson reads from the timeInterval key.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class ConfigReloadSettings(
    @SerializedName("timeInterval")
    val timeInterval: Double?
)
