/*
 * Gson-mapped tracking system entry: only id and isSelected are mutable, so selection can change
 * in place, while cmpId and both detail texts may be null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class TrackingSystem(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("isSelected")
    var isSelected: Boolean,
    @SerializedName("cmpId")
    val cmpId: String?,
    @SerializedName("detailsTitle")
    val detailsTitle: String?,
    @SerializedName("detailsInfo")
    val detailsInfo: String?,
)
