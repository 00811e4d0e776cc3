/*
 * Shows the saved bookmarks as a list of teasers and reloads them whenever the fragment resumes or
 * the activity's back stack changes. Each reload asks BookmarksPresenter after a 500 ms delay. The
 * result comes back through onBookmarksAvailable, which builds a new TeaserAdapter only when
 * isListRefreshRequired sees a different set of article ids. Unbookmark events remove the matching
 * item from the current adapter directly, with no reload.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEvent
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksFragmentHelper
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.TrackingUtils

import java.util.LinkedList

import timber.log.Timber

class BookmarksFragment : BaseFragment(), BookmarksView {
    private lateinit var recyclerView: RecyclerView
    private lateinit var bookMarkHeaderTextView: TextView

    private var presenter: BookmarksPresenter? = null
    private var listFetchedAtleastOneTime = false
    private var adapter: TeaserAdapter? = null
    /**
     * The list that is currently shown, used to decide whether a fetched list needs a new adapter;
     * null means nothing has been shown yet.
     */
    private var currentBookmarkList: List<ArticleCard?>? = null
    /**
     * Kept as one instance so that onDestroyView can remove the same listener that onCreateView
     * added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener { fetchBookMarks() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Timber.d("onCreateView")
        val view = inflater.inflate(R.layout.fragment_bookmarks, container, false)
        // With an empty click listener the header takes in taps, so they do not reach the views
        // beneath it.
        view.findViewById<View>(R.id.bookmark_header_container).apply {
            isClickable = true
            setOnClickListener {  }
        }

        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            naActivity().goBack()
        }

        // Some flavors tint the back icon white, drawing the white over the icon's own pixels with
        // SRC_IN.
        if(FlavorConfigurator.configuration().bookmarksScreenUseWhiteBackButton()){
            view.findViewById<ImageView>(R.id.ivBack).setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
        }
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // A new view shows no list yet, so the next fetch must set its adapter.
        currentBookmarkList = null

        bookMarkHeaderTextView = view.findViewById(R.id.bookmark_header_text)

        // The title comes from the remote config; when it is null, the text from the layout stays.
        val title = App.getFirebaseDataHolder().config.settingsBookmarksTitle
        if(title != null){
            bookMarkHeaderTextView.text = title
        }

        // Registered for the view's lifetime; onDestroyView removes it again.
        naActivity().supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        val data = BookmarkEventListener.syncBookmarkForItem()
        // Observing with viewLifecycleOwner ties the observer to this view, so it stops when the
        // view is destroyed. Only unbookmark events act here; added bookmarks appear with the next
        // fetch.
        data.observe(viewLifecycleOwner, Observer<BookmarkEvent> {

            if (!it.isBookmarked) {
                adapter?.removeBookmarkedArticle(it.articleId)
            }

        })

        return view
    }

    override fun onDestroyView() {
        naActivity().supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume")
        TrackingUtils.trackScreenView("BookmarkScreen")
        fetchBookMarks()
    }

    /**
     * A new presenter is created on each attach and detached again in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.d("onAttach")
        presenter = BookmarksPresenter()
        presenter?.attach(this)
    }

    /**
     * Each click reads the item position from the clicked view's tag and opens the pager with an
     * empty Ressort list. The cell config is set before the adapter is attached to the
     * RecyclerView.
     */
    override fun onBookmarksAvailable(list: List<ArticleCard?>) {
        if (isListRefreshRequired(list)) {
            val config = ConfigurationManager.getRessortCellConfig()
            adapter = BookmarksFragmentHelper().onBookmarksAvailable(list, context) {
                openArticle(it.tag as Int, LinkedList())
            }
            (adapter as TeaserAdapter).setConfig(config)
            recyclerView.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    private fun openArticle(articlePosition: Int, articleList: List<Ressort>) {
        (activity as BaseActivity?)?.openArticlePagerFragmentForBookmarks(articlePosition, articleList)
    }

    override fun onDetach() {
        super.onDetach()
        presenter?.detach()
    }

    /**
     * The fetch runs 500 ms later on uiHandler and is skipped if the fragment has no activity by
     * then. onResume and back stack changes can each schedule one, so several fetches can run, and
     * isListRefreshRequired ignores results that have not changed.
     */
    private fun fetchBookMarks() {
        Timber.d("fetchBookMarks called")
        uiHandler.postDelayed({
            if (null != activity) {
                listFetchedAtleastOneTime = true
                presenter?.fetchBookmarks()
            }
        }, 500)
    }

    /**
     * Returns true, and stores newList as the current list, when nothing was shown yet or the
     * lists differ. Lists of different sizes always differ. For equal sizes, each current article
     * id must appear somewhere in newList. For example, current ids [a, b] against new ids [b, a]
     * are all found, so there is no refresh; against [a, c], b is missing, so the list is
     * refreshed.
     */
    private fun isListRefreshRequired(newList: List<ArticleCard?>): Boolean {
        var retVal = false
        if (currentBookmarkList != null) {

            if (currentBookmarkList!!.size != newList.size) {
                Timber.d("Different size lists. need to refresh")
                retVal = true
            } else {
                Timber.d("Lists has same size. need to check the article ids")
                for (articleCard in currentBookmarkList!!) {
                    // Stops checking once any current card has been found missing.
                    if(retVal) break
                    var found = false
                    for (newArticleCard in newList) {
                        if (newArticleCard!!.articleId.equals(articleCard!!.articleId)) {
                            found = true
                        }
                    }
                    if (!found) {
                        Timber.d("Lists are different. need to refresh")
                        retVal = true
                    }
                }
                if (!retVal) {
                    Timber.d("Lists are same. No need to refresh")
                }
            }

        }
        if (currentBookmarkList == null) {
            Timber.d("current list was empty. Need to refresh")
            retVal = true
        }
        if (retVal) {
            currentBookmarkList = newList
        }
        return retVal
    }
}
