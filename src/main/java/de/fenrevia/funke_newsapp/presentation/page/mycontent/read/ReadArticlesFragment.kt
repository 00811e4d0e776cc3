package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.util.TrackingUtils

import java.util.LinkedList

import timber.log.Timber

class ReadArticlesFragment : BaseFragment(), ReadArticlesView {

    private var adapter: TeaserAdapter? = null
    private var presenter: ReadArticlesPresenter? = null
    private lateinit var recyclerView: RecyclerView
    private var currentReadArticlesList: List<ArticleCard>? = null
    /**
     * Set on every delayed fetch, but nothing in this class reads it.
     */
    private var listFetchedAtLeastOneTime = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_read_articles, container, false)

        recyclerView = rootView.findViewById(R.id.readArticlesRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A new view shows no list yet, so the next fetch must set its adapter.
        currentReadArticlesList = null

        return rootView
    }

    /**
     * Fetching again on every resume picks up articles read while this page was hidden. Unchanged
     * lists are filtered out by isListRefreshRequired.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        TrackingUtils.trackScreenView("ReadArticlesFragment")

        // fetch articles even though existing one
        fetchArticles()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
        // initialize the presenter
        presenter = ReadArticlesPresenter()
        // and attach a view class
        presenter!!.attach(this)
    }

    override fun onDetach() {
        super.onDetach()

        if (presenter != null) presenter!!.detach()
    }


    /**
     * The fetch runs after 500 ms and is skipped if the fragment has lost its activity by then.
     */
    private fun fetchArticles() {
        uiHandler.postDelayed({
            if (activity != null) {
                listFetchedAtLeastOneTime = true
                presenter?.fetchReadArticles()

            }
        }, 500)

    }

    /**
     * A new adapter is only built when the contents differ, so repeated resumes with the same list
     * leave the scroll state alone.
     */
    override fun onReadArticlesAvailable(readArticles: List<ArticleCard>) {
        // If list is displayed, check if there are differences
        if (isListRefreshRequired(readArticles)) {
            val cellConfig = ConfigurationManager.getRessortCellConfig()

            // convert the important data to pass into the cell view holders
            this.adapter = ReadArticlesFragmentHelper().onReadArticlesAvailable(readArticles, context,
                    View.OnClickListener { v ->
                        val pos = v.tag as Int
                        // Only the position is passed on; the article list handed over is always
                        // empty.
                        openArticle(pos, LinkedList())
                    })
            this.adapter!!.setConfig(cellConfig)
            recyclerView.adapter = this.adapter
            // finally update the adapter
            this.adapter?.notifyDataSetChanged()
        }
    }

    private fun openArticle(articlePosition: Int, articles: List<Ressort>) {
        val activity = activity as BaseActivity?
        activity?.openArticlePagerFragmentForReadArticles(articlePosition, articles)
    }

    /**
     * Returns true and stores newList as the current list when there is no current list, the sizes
     * differ, or some current articleId is not at the same position in newList, so a reordered
     * list counts as changed.
     */
    private fun isListRefreshRequired(newList: List<ArticleCard>): Boolean {
        var notifyDataSetChanged = false
        // check if the lists are same or not. For this, check the size. Since the present list
        // could null also need to consider that
        if (currentReadArticlesList != null) {
            if (currentReadArticlesList!!.size != newList.size) {
                Timber.d("Different size lists. need to refresh")
                // list sizes differ, so need to recreate the list
                notifyDataSetChanged = true
            } else {
                // list size is same. Need to validate the article ids of each element, if they are same
                Timber.d("Lists has same size. need to check the article ids")
                for ((index, currentCard) in currentReadArticlesList!!.withIndex()) {
                    // Once a difference is found, the remaining elements are skipped.
                    if (!notifyDataSetChanged) {
                        // Clicks open by position, so the element must stand at the same place.
                        val isElementAvailable = newList[index].articleId == currentCard.articleId
                        // if element is not at its place in the new list something is changed. need to refresh
                        if (!isElementAvailable) {
                            Timber.d("Lists are different. need to refresh")
                            notifyDataSetChanged = true
                        }
                    }
                }
                if (!notifyDataSetChanged) Timber.d("Lists are same. No need to refresh")
            }
        } else {
            // no current list yet, so need to create the list
            Timber.d("current list was empty. Need to refresh")
            notifyDataSetChanged = true
        }
        // The stored list is only replaced on a refresh, so the next comparison is always against
        // what is shown.
        if (notifyDataSetChanged) currentReadArticlesList = newList
        return notifyDataSetChanged
    }

}
