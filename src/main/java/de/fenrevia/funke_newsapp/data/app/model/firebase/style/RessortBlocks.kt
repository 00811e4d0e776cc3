/*
 * Groups the header title style and the more-button style that Gson reads for ressort blocks.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style

import com.google.gson.annotations.SerializedName

data class RessortBlocks(
    @SerializedName("headerTitle")
    val headerTitle: FirebaseStyleItem,
    @SerializedName("moreButton")
    val moreButton: MoreButton
)
