/*
 * Bundles a title and variant string with an ordered list of RessortComponentTeaser items.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class VariableListBoxTeaser(
    val title: String,
    val variant: String,
    val teasers: List<RessortComponentTeaser>
)
