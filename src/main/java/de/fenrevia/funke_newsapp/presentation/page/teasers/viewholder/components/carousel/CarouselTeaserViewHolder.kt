/*
 * Shows a card's teasers as a horizontally paged carousel with a page counter and back and next
 * arrows. setup turns each teaser into its own single-teaser card and hands the list to a
 * CarouselViewPagerAdapter. It also registers a page callback that rewrites the counter and the
 * arrow states whenever a page is selected. The arrow clicks only move the pager, and the pager
 * then fires that callback, so the counter and arrows follow both swipes and taps. Content reaches
 * the views only through setup, because bindViewHolder leaves them unchanged.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager.RessortCellConfig
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.FunkeUtils

class CarouselTeaserViewHolder(itemView: View?) : TeaserViewHolder(itemView),
    BaseViewHolder<CellModel> {
    private val viewPager = itemView?.findViewById<ViewPager2>(R.id.viewPager)
    val pageNumber = itemView?.findViewById<TextView>(R.id.pageNumber)
    private val backButton = itemView?.findViewById<ImageView>(R.id.backButton)
    private val nextButton = itemView?.findViewById<ImageView>(R.id.nextButton)
    /**
     * Kept so the next setup call can unregister it, because ViewPager2 keeps every callback
     * registered on it.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Handles setup and initialization for the ViewPager2 and its adapter.
     *
     * @param context The context passed to the adapter.
     * @param card The card whose teasers populate the carousel.
     * @param resortCellConfig The cell configuration passed to the adapter.
     */
    fun setup(context: Context, card: ArticleCard, resortCellConfig: RessortCellConfig?) {
        // There is one entry per teaser, in order. A null teaser list gives an empty carousel, and
        // updateArrowButtonsState(1, 0) then disables both arrows.
        val carouselItems: MutableList<ArticleCard> = ArrayList()
        for (teaser in card.teasers ?: emptyList()) {
            carouselItems.add(FunkeUtils.getSingleTeaser(teaser))
        }
        pageNumber?.text =
            itemView.context?.getString(R.string.page_number, 1, carouselItems.size)
        // The first state is page 1, as page selections pass position + 1.
        updateArrowButtonsState(1, carouselItems.size)
        val adapter = CarouselViewPagerAdapter(context, carouselItems, card.variant, resortCellConfig)
        viewPager?.adapter = adapter
        // The callback of an earlier setup is removed, so a rebound holder runs only this card's.
        pageChangeCallback?.let { viewPager?.unregisterOnPageChangeCallback(it) }
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pageNumber?.text =
                    itemView.context?.getString(R.string.page_number, position + 1, carouselItems.size)
                updateArrowButtonsState(position + 1, carouselItems.size)
            }
        }.also { pageChangeCallback = it })

        backButton?.setOnClickListener {
            // Steps back only from index 1 or later, so index 0 is the lower bound.
            if (viewPager != null && viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.currentItem - 1)
            }
        }
        nextButton?.setOnClickListener {
            if (viewPager != null && viewPager.getCurrentItem() < carouselItems.size) {
                viewPager.setCurrentItem(viewPager.currentItem + 1)
            }
        }
    }

    /**
     * currentPage is 1-based. Back is enabled from page 2 on, and next is enabled up to the
     * second-to-last page. Disabled arrows are drawn at half opacity. With 3 items, page 1 turns
     * back off and next on, and page 3 turns back on and next off.
     */
    fun updateArrowButtonsState(currentPage: Int, pageItems: Int) {
        backButton?.isEnabled = currentPage > 1
        nextButton?.isEnabled = currentPage <= pageItems - 1
        backButton?.alpha = if (backButton?.isEnabled == true) 1f else 0.5f
        nextButton?.alpha = if (nextButton?.isEnabled == true) 1f else 0.5f
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun bindViewHolder(
        model: CellModel?,
        position: Int,
        cellConfig: RessortCellConfig?
    ) {
    }
}
