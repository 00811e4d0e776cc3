/*
 * Immutable value pairing an article id with its bookmark state and four boolean flags.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

data class BookmarkEvent(
        val articleId: String,
        val isBookmarked: Boolean,
        val isViewHolderVisible: Boolean,
        val isFromBookmarkFragment: Boolean,
        val isCarouselTeaser: Boolean
)
