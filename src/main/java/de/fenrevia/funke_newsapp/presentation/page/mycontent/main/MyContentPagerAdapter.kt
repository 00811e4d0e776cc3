/*
 * Supplies the two pages of the content pager: a BookmarksFragment at position 0 and a
 * ReadArticlesFragment at position 1, each created fresh when the pager asks.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesFragment

class MyContentPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        // The count is fixed at two, so the pager only requests positions 0 and 1 and never
        // reaches the fallback branch.
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> BookmarksFragment()
            1 -> ReadArticlesFragment()
            else -> Fragment()
        }
    }

}
