/*
 * Loads the stored read articles and hands them to the attached view, newest first. A single
 * service instance in the companion is shared by all presenters, and the companion also exposes
 * the stored list and a membership check. fetchReadArticles delivers nothing unless attach has set
 * the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter

import java.util.ArrayList

import timber.log.Timber

class ReadArticlesPresenter: Presenter<ReadArticlesView> {

    private var view: ReadArticlesView? = null

    companion object {
        private val readArticlesService = ReadArticlesService()
        /**
         * Each access reads preferences and parses the JSON again, so it always reflects the
         * latest saved list.
         */
        val readArticlesList : List<ArticleCard>
            get() = readArticlesService.getReadArticles()

        fun isReadArticleAdded(articleId: String, articleUrl: String) : Boolean {
            return readArticlesService.isAdded(articleId, articleUrl)
        }
    }

    fun fetchReadArticles() {
        val listOfReadArticles = readArticlesList

        if (listOfReadArticles.isEmpty()) {
            view?.onReadArticlesAvailable(ArrayList())
            Timber.d("List is empty")
        } else {
            val listCopy = ArrayList<ArticleCard>(listOfReadArticles.size)

            // Changes the parsed cards in place, clearing variant and forcing the small teaser
            // layout for every read article.
            listOfReadArticles.forEach { articleCard ->
                articleCard.variant = ""
                // view type of the read articles cells
                articleCard.viewType = TeaserAdapter.TYPE_SMALL_TEASER

                listCopy.add(articleCard)
            }

            // New reads are appended at the end of the stored list, so reversing puts the latest
            // first, e.g. [A, B, C] becomes [C, B, A].
            view?.onReadArticlesAvailable(listCopy.reversed())
        }
    }

    override fun attach(view: ReadArticlesView) {
        this.view = view
    }

    override fun detach() {
    }

    override fun onClick(clickable: Clickable) {
    }

}
