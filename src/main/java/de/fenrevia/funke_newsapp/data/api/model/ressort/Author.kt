package de.fenrevia.funke_newsapp.data.api.model.ressort

/**
 * An author named in a teaser.
 */
data class Author(
    val name: String?
)
