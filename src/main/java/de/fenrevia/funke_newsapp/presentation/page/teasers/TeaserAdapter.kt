/*
 * Builds and fills the rows of a RecyclerView list of teasers, ads, section headers, footers and
 * empty-state rows from one shared, mutable list of BaseModel items. Each model reports its own
 * view type, which onCreateViewHolder maps to a layout and holder class, and onBindViewHolder then
 * pushes that model's data, the current cell config and the click listener into the holder. A font
 * size factor read from preferences and the config set through setConfig are held as adapter state
 * and applied on every bind, so they only reach rows drawn after they change. Callers replace or
 * extend the list through setData and add, and bookmark changes are found by article id.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.databinding.ViewResortBlockHeaderBinding
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.AdHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ArticleGroupTitleViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ArticleMostReadTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.NoBookmarksViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.NoReadArticlesViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ResortBlockDividerViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ResortBlockFooterViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ResortBlockHeaderViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.RessortPersonalizerHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.SearchResultHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.BigTeaserNewViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.BoxHeadlineViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.ComponentButtonViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.OpulenceTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.PortraitTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.SmallTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.TextTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel.CarouselTeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockFooterCell
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockHeaderCell

import timber.log.Timber

/**
 * The list passed in is modified in place by add, setData and removeBookmarkedArticle, so the
 * caller's reference sees those changes; onClickListener is handed to most holders to receive row
 * taps.
 */
class TeaserAdapter(
    private val mList: MutableList<BaseModel>,
    val context: Context,
    val onClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    var params: RelativeLayout.LayoutParams = TeaserViewHolder.getParams(context)
    var contextInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Created on the first onCreateViewHolder call from the parent's context and reused for all
     * later rows.
     */
    private var inflater: LayoutInflater? = null
    private var isResortMarkActive = false
    /**
     * Null until setConfig is called; holders receive it as is, null included, on each bind.
     */
    private var ressortCellConfig: ConfigurationManager.RessortCellConfig? = null
    /**
     * Multiplier handed to every TeaserViewHolder on bind: 0.8, 1.0 or 1.2 for small, medium or
     * large article font.
     */
    private var articleFontSizeFactor = 1.0f

    /**
     * Only logs the clicked view's tag; row taps go to the onClickListener passed to the holders,
     * not to this method.
     */
    override fun onClick(v: View) {
        Timber.d("${v.tag}")
    }
    /**
     * Appends to the end of the current list and redraws all rows; the font factor is not re-read
     * here, unlike in setData.
     */
    fun add(articles: List<BaseModel>) {
        mList.addAll(articles)
        notifyDataSetChanged()
    }

    /**
     * Picks the layout and holder class for a view type from getItemViewType; any type without its
     * own case, such as TYPE_BIG (0) or TYPE_TABLET_SMALL (10), gets the small teaser layout and
     * holder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // The inflater is cached lazily because the parent's context is only known here, and the
        // branches below use it.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.context)
        }

        return when (viewType) {
            TYPE_GOOGLE_AD, TYPE_GOOGLE_AD_SMALL -> {
                // Only the small ad variant creates a fresh inflater from the parent; both ad
                // types share AdHolder and differ only in layout.
                val view: View = if (viewType == TYPE_GOOGLE_AD)
                    inflater!!.inflate(R.layout.list_item_ad, parent, false)
                else
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_small_ad, parent, false)
                AdHolder(view)
            }
            // The selector and search holders receive the adapter itself and the parent and build
            // their own views, so no layout is inflated here.
            TYPE_RESSORT_SELECTOR -> RessortPersonalizerHolder(
                this, parent,
                onClickListener
            )
            TYPE_SEARCH_SELECTOR -> SearchResultHolder(this, parent)
            TYPE_BLOCK_FOOTER -> {
                val footer = inflater!!.inflate(R.layout.view_resort_block_footer, parent, false)
                ResortBlockFooterViewHolder(footer)
            }
            TYPE_NO_BOOKMARKS -> {
                val footer = inflater!!.inflate(R.layout.view_no_bookmarks, parent, false)
                NoBookmarksViewHolder(footer)
            }
            TYPE_NO_READ_ARTICLES -> {
                val footer = inflater!!.inflate(R.layout.view_no_read_articles, parent, false)
                NoReadArticlesViewHolder(footer)
            }
            TYPE_DIVIDER -> {
                val view = inflater!!.inflate(R.layout.view_resort_block_divider, parent, false)
                ResortBlockDividerViewHolder(view)
            }
            TYPE_BLOCK_HEADER -> ResortBlockHeaderViewHolder(ViewResortBlockHeaderBinding.inflate(inflater!!, parent, false))
            TYPE_ARTICLE_GROUP_HEADLINE -> ArticleGroupTitleViewHolder(inflater!!.inflate(R.layout.holder_article_group_title, parent, false))
            TYPE_ARTICLE_MOST_READ -> ArticleMostReadTeaserViewHolder(inflater!!.inflate(R.layout.holder_article_most_read, parent, false))
            TYPE_OPULENCE_OPENER -> {
                val view = inflater?.inflate(R.layout.holder_teaser_opulence_opener, parent, false)
                OpulenceTeaserViewHolder(view)
            }
            TYPE_PORTRAIT_TEASER -> {
                val view = inflater?.inflate(R.layout.holder_portrait_teaser, parent, false)
                PortraitTeaserViewHolder(view)
            }
            TYPE_BOX_HEADLINE -> {
                val view = inflater?.inflate(R.layout.holder_box_headline, parent, false)
                BoxHeadlineViewHolder(view)
            }
            TYPE_BIG_TEASER -> {
                val view = inflater?.inflate(R.layout.holder_big_teaser, parent, false)
                BigTeaserNewViewHolder(view)
            }
            TYPE_SMALL_TEASER -> {
                val view = inflater?.inflate(R.layout.holder_small_teaser, parent, false)
                SmallTeaserViewHolder(view)
            }
            TYPE_COMPONENT_BUTTON -> {
                val view = inflater?.inflate(R.layout.holder_component_button, parent, false)
                ComponentButtonViewHolder(view)
            }
            TYPE_TEXT_TEASER -> {
                val view = inflater?.inflate(R.layout.holder_text_teaser, parent, false)
                TextTeaserViewHolder(view)
            }
            TYPE_TEASER_CAROUSEL -> {
                val view = inflater?.inflate(R.layout.holder_teaser_carousel, parent, false)
                CarouselTeaserViewHolder(view)
            }
            TYPE_WEB_TEASER -> {
                val view = inflater!!.inflate(R.layout.web_teaser, parent, false)
                WebTeaserViewHolder(view)
            }
            else -> {
                val view = inflater?.inflate(R.layout.holder_small_teaser, parent, false)
                SmallTeaserViewHolder(view)
            }
        }
    }

    /**
     * The holder's class decides how it is bound, and each branch casts the model at this position
     * to the cell type that holder expects, so a model whose view type does not match its class
     * throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Set before any branch so every TeaserViewHolder draws with the current font size,
        // whichever branch then binds it.
        if (holder is TeaserViewHolder) {
            holder.factor = articleFontSizeFactor
        }

        if (holder is ArticleGroupTitleViewHolder) {
            val sectionCell = mList[position] as CellModel
            // Section headers take their style from the global firebaseDataHolder rather than from
            // ressortCellConfig.
            holder.setup(sectionCell.card.title, App.firebaseDataHolder.style.ressortView.sectionHeader)
        } else if (holder is ArticleMostReadTeaserViewHolder) {
            val mostReadCell = mList[position] as CellModel
            // Most read rows get the raw adapter position, not the teaser-only position computed
            // for BaseViewHolder rows.
            holder.setup(mostReadCell.counter, mostReadCell.title, mostReadCell.topic, mostReadCell.publishDate,
                mostReadCell.isIncludeBottomSpacing, onClickListener, position)
        } else if (holder is ResortBlockFooterViewHolder) {
            val footerCell = mList[position] as ResortBlockFooterCell
            holder.setup(footerCell, onClickListener)
        } else if (holder is ResortBlockHeaderViewHolder) {
            val headerCell = mList[position] as ResortBlockHeaderCell
            holder.setup(headerCell)
        } else if (holder is NoBookmarksViewHolder) {
            holder.setup()
        } else if (holder is NoReadArticlesViewHolder) {
            holder.setup()
        } else if (holder is ResortBlockDividerViewHolder){
            // no binding
        } else if (holder is AdHolder){
            // no binding
        } else if (holder is PortraitTeaserViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener, position)
        } else if (holder is BigTeaserNewViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener, position)
        } else if (holder is SmallTeaserViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener, position)
        } else if (holder is BoxHeadlineViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener)
        } else if (holder is ComponentButtonViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener)
        } else if (holder is TextTeaserViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener, position)
        } else if (holder is CarouselTeaserViewHolder){
            val teaserCell = mList[position] as CellModel
            // The carousel is the only teaser bound with the context and without the click
            // listener or position.
            holder.setup(context, teaserCell.card, ressortCellConfig)
        } else if (holder is OpulenceTeaserViewHolder){
            val opulenceCell = mList[position] as CellModel
            holder.setup(opulenceCell.card, ressortCellConfig, onClickListener, position)
        } else if (holder is WebTeaserViewHolder){
            val teaserCell = mList[position] as CellModel
            holder.setup(teaserCell.card, ressortCellConfig, onClickListener, position)
        } else {
            // Fallback for holders not listed above; those that are not BaseViewHolder are left
            // unbound.
            val itemBaseModel = mList[position]
           if (itemBaseModel is CellModel) {
                // CellModel rows are numbered among teasers only, and the number is written back
                // into the model before binding, so the model keeps the value from its latest
                // bind.
                itemBaseModel.position = calculateTeaserPositionOffset(position)
                (holder as? BaseViewHolder<BaseModel>)?.bindViewHolder(
                    itemBaseModel,
                    itemBaseModel.position,
                    ressortCellConfig
                )
            } else {
                (holder as? BaseViewHolder<BaseModel>)?.bindViewHolder(
                    itemBaseModel,
                    position,
                    ressortCellConfig
                )
            }
        }
    }

    /**
     * The model decides its own row type; the value must match one of the TYPE constants for a
     * dedicated holder, otherwise the small teaser holder is used.
     */
    override fun getItemViewType(position: Int): Int {
        return mList[position].getViewType()
    }

    /**
     * Replaces the whole contents, then re-reads the font size preference before the full redraw
     * so every rebound row uses the fresh factor.
     */
    fun setData(articles: List<BaseModel>) {
        mList.removeAll(mList)
        mList.addAll(articles)
        recalculateArticleFontSizeFactor()
        notifyDataSetChanged()
    }

    /**
     * Stores the config without notifying the list, so already visible rows keep the old one until
     * they are rebound, for example by the next setData or add.
     */
    fun setConfig(ressortCellConfig: ConfigurationManager.RessortCellConfig?) {
        Timber.d("%s %s - newconfigLoaded()", ressortCellConfig, this)
        this.ressortCellConfig = ressortCellConfig
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Counts how many items before position are ads, selectors, block headers, dividers or footers
     * and subtracts them. Example: ad at 0, block header at 1, teaser at 2 gives 2 - 2 = 0 for
     * that teaser. Group headlines, most read rows and empty-state rows are not subtracted; cost
     * grows with position because the prefix is copied and scanned on each bind.
     */
    private fun calculateTeaserPositionOffset(position: Int): Int {
        var nonTeaserCount = 0
        val offsetList = ArrayList(mList.subList(0, position))
        for (item in offsetList) {
            if (item.getViewType() == TYPE_GOOGLE_AD || item.getViewType() == TYPE_GOOGLE_AD_SMALL ||
                item.getViewType() == TYPE_RESSORT_SELECTOR || item.getViewType() == TYPE_SEARCH_SELECTOR ||
                item.getViewType() == TYPE_BLOCK_HEADER || item.getViewType() == TYPE_DIVIDER || item.getViewType() == TYPE_BLOCK_FOOTER
            )
                nonTeaserCount += 1
        }
        return position - nonTeaserCount
    }

    /**
     * Only stores the flag; none of the binding shown in this adapter reads it.
     */
    fun setRessortMarks(activateRessortMarks: Boolean) {
        isResortMarkActive = activateRessortMarks
    }

    /**
     * Maps the stored font size preference to articleFontSizeFactor; the factor takes effect only
     * when rows are next bound.
     */
    fun recalculateArticleFontSizeFactor() {
        val preferences =
            App.getComponent().getDataModule().getSharedPreferencesModule()
        // The stored value is a Long read synchronously with -1 as the absent marker. It is
        // compared as a Long with the ArticleFontType values.
        var articleFontSize =
            preferences.getLongSynchronously("key_article_font_size", -1L)
        // fall back to medium if no value is stored
        if (articleFontSize == -1L) {
            articleFontSize = ArticleFontType.Medium.`val`
        }

        // A stored value that equals none of the three types leaves the previous factor in place,
        // 1.0 at start.
        if (articleFontSize == ArticleFontType.Small.`val`) {
            articleFontSizeFactor = 0.8f
        } else if (articleFontSize == ArticleFontType.Medium.`val`) {
            articleFontSizeFactor = 1.0f
        } else if (articleFontSize == ArticleFontType.Large.`val`) {
            articleFontSizeFactor = 1.2f
        }
    }

    /**
     * Redraws every row when any row holds the article, letting holders show its new bookmark
     * state; nothing happens if the id is absent.
     */
    fun updateBookmarkStatus(articleId: String) {
        val position = findPositionByArticleId(articleId)
        if (position != -1) {
            notifyDataSetChanged()
        }
    }

    /**
     * Removes only the first row that matches, with an item-removed notification so just that row
     * animates out.
     */
    fun removeBookmarkedArticle(articleId: String) {
        val position = findPositionByArticleId(articleId)
        if (position != -1) {
            mList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Returns the index of the first CellModel whose card has this article id, or whose card
     * contains a teaser whose full path equals the id, which is how a carousel row matches;
     * returns -1 for no match, including an empty list.
     */
    private fun findPositionByArticleId(articleId: String): Int {
        var index = 0
        for ( item in mList) {
            val cellModel = item as? CellModel
            // Safe calls keep non-CellModel items and cards without an id or teasers from matching
            // rather than failing.
            val matchesCard = cellModel != null && cellModel.card?.articleId == articleId
            val isInCarousel = cellModel != null &&
                    cellModel.card?.teasers?.any{ article ->
                        article.getFullPath() == articleId
            } ?: false
            if (matchesCard || isInCarousel) {
                return index
            } else {
                index+=1
            }
        }
        return -1
    }

    /**
     * These values are view type ids returned by the models. Types without a case in
     * onCreateViewHolder (0, 1, 2, 10, 11) fall back to the small teaser holder.
     */
    companion object {
        const val TYPE_BIG = 0
        const val TYPE_BIG_NO_IMAGE = 1
        const val TYPE_SMALL = 2
        /**
         * Types 3 to 9 and 14 are layout rows, not teasers; TYPE_NO_BOOKMARKS is the only one of
         * them not subtracted in calculateTeaserPositionOffset.
         */
        const val TYPE_RESSORT_SELECTOR = 3
        const val TYPE_SEARCH_SELECTOR = 4
        const val TYPE_GOOGLE_AD = 5
        const val TYPE_GOOGLE_AD_SMALL = 6
        const val TYPE_NO_BOOKMARKS = 7
        const val TYPE_BLOCK_HEADER = 8
        const val TYPE_BLOCK_FOOTER = 9
        const val TYPE_TABLET_SMALL = 10
        const val TYPE_TABLET_BIG = 11
        const val TYPE_ARTICLE_GROUP_HEADLINE = 12
        const val TYPE_ARTICLE_MOST_READ = 13
        const val TYPE_DIVIDER = 14

        /**
         * Types 15 to 24 each have their own layout and holder in onCreateViewHolder and a
         * matching branch in onBindViewHolder.
         */
        const val TYPE_OPULENCE_OPENER = 15
        const val TYPE_PORTRAIT_TEASER = 16
        const val TYPE_BOX_HEADLINE = 17
        const val TYPE_BIG_TEASER = 18
        const val TYPE_SMALL_TEASER = 19
        const val TYPE_COMPONENT_BUTTON = 20
        const val TYPE_TEXT_TEASER = 21
        const val TYPE_TEASER_CAROUSEL = 22
        const val TYPE_NO_READ_ARTICLES = 23
        const val TYPE_WEB_TEASER = 24
    }

}
