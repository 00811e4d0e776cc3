/*
 * Style for a more button: a background color string with a separate float opacity, a styled title
 * and a border, all read by Gson.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style

import com.google.gson.annotations.SerializedName

data class MoreButton(
    @SerializedName("backgroundColor")
    val backgroundColor: String,
    @SerializedName("backgroundColorOpacity")
    val backgroundColorOpacity: Float,
    @SerializedName("title")
    val title: FirebaseStyleItem,
    @SerializedName("border")
    val border: Border
)
