/*
 * Groups four required, non-nullable text fields of page metadata into one immutable value.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class RessortMeta(
    val description: String,
    val keywords: String,
    val title: String,
    val url: String
)
