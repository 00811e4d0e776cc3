package de.fenrevia.funke_newsapp.presentation.page.push.model

/**
 * One push of the inbox, made from a stored CleverPush notification. date is already formatted for
 * display; customData holds the push's extra keys ("isPremium", "shareUrl", "mediaUrl").
 */
data class PushInboxItem(
    val id: String,
    val date: String,
    val title: String,
    val text: String?,
    val imageUrl: String?,
    val url: String,
    val customData: Map<String, String>?
)
