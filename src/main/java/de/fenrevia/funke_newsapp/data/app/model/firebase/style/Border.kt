/*
 * Border style made of a color string and an integer width.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style

data class Border(
    val color: String,
    val width: Int
)
