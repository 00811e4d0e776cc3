package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import android.view.View

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import de.fenrevia.funke_newsapp.util.SnackbarHelper

/**
 * Passes bookmark changes between screens: the teasers and the article pager post them, the
 * ressort and bookmark lists observe them.
 */
object BookmarkEventListener {

    /**
     * LiveData keeps only the latest event and hands it to each new observer when it starts
     * observing.
     */
    private val bookmarkEvent = MutableLiveData<BookmarkEvent>()

    fun syncBookmarkForItem(): LiveData<BookmarkEvent> = bookmarkEvent

    /**
     * With a view (a teaser's root view) the added or removed snackbar is shown there; the article
     * pager passes null because it shows its own.
     */
    fun postBookmarkChange(
        view: View?,
        isBookmarked: Boolean,
        articleId: String,
        isViewHolderVisible: Boolean = false,
        isFromBookmarkFragment: Boolean = false,
        isCarouselTeaser: Boolean = false
    ) {
        if (view != null) {
            SnackbarHelper.showMessage(view, isBookmarked, null, true)
        }
        // postValue may be called from any thread and delivers on the main thread. If several
        // posts come before the delivery, observers see only the last one.
        bookmarkEvent.postValue(
            BookmarkEvent(articleId, isBookmarked, isViewHolderVisible, isFromBookmarkFragment, isCarouselTeaser))
    }
}
