/*
 * Describes one app tab and the resorts listed in its top menu.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure

data class Tab(
    val id: String,
    val title: String,
    val type: String,
    val icon: String,
    val url: String?,
    val topmenu: List<StructureRessort>
)
