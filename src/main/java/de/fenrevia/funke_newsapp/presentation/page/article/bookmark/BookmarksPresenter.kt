package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter

/**
 * Delivers the stored bookmarks, newest first, to the bookmarks list and to the article pager.
 * Both take the same order, because the list hands only the tapped position to the pager.
 */
class BookmarksPresenter : Presenter<BookmarksView> {

    private var view: BookmarksView? = null

    companion object {
        private val bookmarkService = BookmarkService()

        private val settings
            get() = App.getFirebaseDataHolder()?.config?.bookmarkSettings

        /**
         * False when the remote config or its bookmark settings are not loaded.
         */
        fun isBookMarkEnabled(): Boolean = settings?.enabled == true

        fun isArticleBookmarked(articleId: String, articleUrl: String): Boolean =
            bookmarkService.isBookmarked(articleId, articleUrl)

        /**
         * A maxBookmarks of 0 or less (or no settings) means no limit.
         */
        fun canAddBookMarks(): Boolean {
            val max = settings?.maxBookmarks ?: 0
            // Reads the stored list on every call. Example: with a max of 20 and 20 bookmarks
            // stored, no more can be added.
            return max <= 0 || bookmarkService.getBookmarks().size < max
        }

        fun getMaxItemReachedMessage(): String =
            settings?.maxBookmarksReachedMessage ?: App.getApplication().getString(R.string.bookmarks_max_reached)
    }

    /**
     * Cards without a stored card are dropped. Each card is shown as a small teaser (view type
     * 19, no variant), as the read articles are, and gets the bookmarks ressort id as its id,
     * which the teaser holders read as "shown in the bookmarks list".
     */
    fun fetchBookmarks() {
        val cards = bookmarkService.getBookmarks()
            .mapNotNull { it.articleCard }
            .onEach {
                // These writes change the card objects the service returned, not new ones.
                it.variant = ""
                it.viewType = TeaserAdapter.TYPE_SMALL_TEASER
                it.id = BookmarkService.bookmarksRessortId
            }
            .reversed()
        // With no view attached the result is dropped and not kept for a later attach.
        view?.onBookmarksAvailable(cards)
    }

    override fun attach(view: BookmarksView) {
        this.view = view
    }

    override fun detach() {
        view = null
    }

    override fun onClick(clickable: Clickable) {
    }
}
