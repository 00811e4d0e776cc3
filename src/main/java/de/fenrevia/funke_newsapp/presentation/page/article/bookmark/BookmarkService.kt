/*
 * Keeps all bookmarks as one Gson JSON string under a single shared-preferences key. Each change
 * reads the whole list, edits a copy, reports the change to the tracking repository when one
 * exists, and writes the full list back. A read that finds no value, the not-found marker or
 * unparsable JSON gives an empty list.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.repository.tracking.BookmarkTrackEvent

import timber.log.Timber

class BookmarkService {

    private val prefs = App.getComponent().dataModule.sharedPreferencesModule
    private val key = "bookmarks_key"

    /**
     * No duplicate check is made, so adding the same article twice stores two entries. Tracking
     * runs before the list is saved.
     */
    fun addArticle(ressortId: String, articleCard: ArticleCard){
        val updatedList = ArrayList(getBookmarks())
        updatedList.add(ArticleBookmark(ressortId, System.currentTimeMillis(), articleCard))
        // tracking
        val trackingRepository = App.getComponent().dataModule.trackingRepository
        if (trackingRepository != null) {
            Timber.d(
                "Tracked '%s' Ressort ID %s Article Id %s",
                "Added Article to BookMark",
                ressortId, articleCard.articleId)
            trackingRepository.trackBookmark(
                BookmarkTrackEvent.ADD,
                articleCard,
                ressortId)
        }
        saveBookmarks(updatedList)
    }

    /**
     * Matches the article id exactly, as removeArticle does, so every bookmarked article can be
     * removed. A null id never matches; the url is not compared.
     */
    fun isBookmarked(bookmarkedItemId: String?, bookmarkedItemUrl: String?):Boolean {
        return getBookmarks().asSequence().map{b -> b.articleCard }
                .filter { it != null }
                .any { c -> c!!.articleId != null && bookmarkedItemId != null && c.articleId == bookmarkedItemId }
    }

    /**
     * removedItems is a lazy sequence, so its filters run inside forEach, before removeIf changes
     * the list. Without a tracking repository the sequence is never walked, but the entries are
     * still removed. Every entry with that id goes, not just the first.
     */
    fun removeArticle(articleId: String) {
        val updatedList = ArrayList(getBookmarks())
        //tracking

        val removedItems =  updatedList
            .asSequence()
            .filter { b -> b.articleCard != null }
            .filter { b -> b.articleCard!!.articleId == articleId }
        val trackingRepository = App.getComponent()?.dataModule?.trackingRepository
        if (trackingRepository != null) {
            removedItems.forEach { b ->
                Timber.d(
                    "Tracked 'Removed Article from BookMark' Ressort ID %s Article Id %s",
                    b.ressortId, b.articleCard?.articleId)
                trackingRepository.trackBookmark(BookmarkTrackEvent.DELETE, b.articleCard!!, b.ressortId)
            }
        }
        updatedList.removeIf{b -> b.articleCard != null && b.articleCard.articleId == articleId}

        saveBookmarks(updatedList)
    }

    /**
     * The stored value is replaced by the whole serialized list each time.
     */
    private fun saveBookmarks(list: List<ArticleBookmark>) {
        val data = Gson().toJson(list)
        prefs.putStringSynchronously(key, data)
    }

    /**
     * Parse errors are printed and the empty list is returned, so callers never have to handle an
     * exception here.
     */
    fun getBookmarks(): List<ArticleBookmark> {
        var retVal: MutableList<ArticleBookmark> = ArrayList()
        val data: String? = prefs.getStringSynchronously(key)
        if (data != null && data.isNotEmpty() && data != SharedPreferencesModule.KEY_NOT_FOUND) {
            try {
                val listType = object : TypeToken<List<ArticleBookmark>>() {}.type
                retVal = Gson().fromJson(data, listType)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return retVal
    }

    companion object {
        const val bookmarksRessortId = "bookmarksRessortId"
    }
}
