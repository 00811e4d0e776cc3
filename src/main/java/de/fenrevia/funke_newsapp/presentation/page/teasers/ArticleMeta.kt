package de.fenrevia.funke_newsapp.presentation.page.teasers

/**
 * An enumeration to define the current type
 * of an article teaser card.
 */
enum class ArticleMeta {
    /**
     * Teaser card kinds; NORMAL is the case without any special media or comment marker.
     */
    PODCAST, VIDEO, GALLERY, COMMENTS, NORMAL
}
