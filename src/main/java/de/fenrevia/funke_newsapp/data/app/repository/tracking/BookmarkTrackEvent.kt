/*
 * Tells whether a bookmark was added or deleted, for tracking.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

enum class BookmarkTrackEvent {
    ADD,
    DELETE
}
