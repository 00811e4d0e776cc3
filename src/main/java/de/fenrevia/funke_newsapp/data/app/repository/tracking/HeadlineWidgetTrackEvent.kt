/*
 * Lists the headline widget actions that can be tracked.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

enum class HeadlineWidgetTrackEvent {
    ADD,
    DELETE,
    ARTICLE_CLICK,
    ALL_HEADLINES_CLICK
}
