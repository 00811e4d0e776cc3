/*
 * Supplies one ArticleFragment per ResortPager entry to a view pager; setData replaces the whole
 * list, and notifyDataSetChanged makes the pager rebuild its pages. Each page is built either from
 * regular resort data, with user-state flags read from the presenter, or from push notification
 * data. The title and card lookups return null on a bad position, where getResortPager indexes
 * directly.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state, while
 * the other pages stay started.
 */
class ArticlePagerAdapter(fm: FragmentManager, private val presenter: ArticlePagerPresenter) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var data = emptyList<ResortPager>()
    /**
     * The list is swapped, not merged, and notifyDataSetChanged makes the pager query getCount and
     * getItem again.
     */
    fun setData(data: List<ResortPager>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Any exception while indexing, such as a position past the end, yields null.
     */
    fun getRessortPager(position: Int): ResortPager? {
        return try {
            data[position]
        } catch (e: Exception) {
            null
        }
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Resort data wins when both kinds are present, and with neither an empty ArticleFragment is
     * returned. The fragment gets a one-based number, so position 0 becomes 1. The presenter's
     * login, subscription, app abo and spinner values are taken at the moment the page is created.
     */
    override fun getItem(position: Int): Fragment {
        val resortPager = data[position]
        val resortPagerData = resortPager.getResortPagerData()
        val resortPagerPushData = resortPager.getResortPagerPushData()
        return when {
            resortPagerData != null -> ArticleFragment.newInstance(
                resortPagerData.articleCard,
                resortPagerData.resortId,
                resortPagerData.resortTitle,
                position + 1,
                presenter.isUserLoggedIn,
                presenter.isUserSubscribed,
                presenter.userHasAppAbo,
                presenter.isSpinnerActive,
                resortPagerData.showPaywall)
            resortPagerPushData != null -> ArticleFragment.newInstanceForPush(resortPagerPushData.notificationData)
            else -> ArticleFragment()
        }
    }

    /**
     * Prints the stack trace and returns null when the position is out of range or the lookup
     * throws.
     */
    fun getArticleTitle(pos: Int): String? {
        var articleTitle: String? = null
        try {
            articleTitle = data[pos].getArticleTitle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return articleTitle
    }

    /**
     * Indexes directly, so an out-of-range position throws.
     */
    fun getResortPager(pos: Int): ResortPager? {
        return data[pos]
    }

    /**
     * Guarded in the same way as getArticleTitle.
     */
    fun getArticleCard(pos: Int): ArticleCard? {
        var articleCard: ArticleCard? = null
        try {
            articleCard = data[pos].getArticleCard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return articleCard
    }
}
