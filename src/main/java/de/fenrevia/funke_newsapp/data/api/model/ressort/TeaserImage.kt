/*
 * Immutable image description where only authorName and imgBase may be null.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class TeaserImage(
    val type: String,
    val title: String,
    val caption: String,
    val copyright: String,
    val authorName: String?,
    val imgBase: String?
)
