package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Bookmarks: whether they are offered, whether they need a subscription (then the paywall shows
 * paywallInfoText), the snackbar texts and the most bookmarks a user may keep.
 */
data class FirebaseConfigBookmarkSettings(
    @Expose
    @SerializedName("enabled")
    val enabled: Boolean,
    @Expose
    @SerializedName("isPremiumFeature")
    val isPremiumFeature: Boolean,
    @Expose
    @SerializedName("paywallInfoText")
    val paywallInfoText: String?,
    @Expose
    @SerializedName("bookmarkAddedTitle")
    val bookmarkAddedTitle: String?,
    @Expose
    @SerializedName("bookmarkRemovedTitle")
    val bookmarkRemovedTitle: String?,
    @Expose
    @SerializedName("maxBookmarks")
    val maxBookmarks: Int,
    @Expose
    @SerializedName("maxBookmarksReachedMessage")
    val maxBookmarksReachedMessage: String?
)
