package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Ressort blocks: whether a page keeps its ressorts as separate blocks, the text of a block's more
 * button ("{0}" stands for the ressort title) and the ressorts whose block header or footer is
 * hidden, each given as comma-separated ids.
 */
data class FirebaseConfigRessortSettings(
    @Expose
    @SerializedName("enabled")
    val enabled: Boolean,
    @Expose
    @SerializedName("moreText")
    val moreText: String,
    @Expose
    @SerializedName("hideHeaderForRessortIds")
    val hideHeaderForRessortIds: String?,
    @Expose
    @SerializedName("hideFooterForRessortIds")
    val hideFooterForRessortIds: String?
) {
    /** The ids of hideHeaderForRessortIds; derived, so Gson neither reads nor writes it. */
    val ressortListWhereHeaderHidden: List<String>?
        get() = hideHeaderForRessortIds?.split(",")?.map { it.trim() }

    /** The ids of hideFooterForRessortIds; derived, so Gson neither reads nor writes it. */
    val ressortListWhereFooterHidden: List<String>?
        get() = hideFooterForRessortIds?.split(",")?.map { it.trim() }
}
