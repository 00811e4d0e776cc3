package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.view.View
import android.widget.TextView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager.RessortCellConfig
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

/**
 * Headline above a box of teasers. When the box links to a topic or ressort page, tapping the
 * headline opens that page on its own; the click listener reads title and path from this holder,
 * which is the item's tag. Binding happens through setup; bindViewHolder does nothing.
 */
class BoxHeadlineViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val titleView = itemView?.findViewById<TextView>(R.id.boxHeadlineTitle)
    private var title: String = ""
    private var ressortPath: String? = null

    fun setup(card: ArticleCard, resortCellConfig: RessortCellConfig?, onClickListener: View.OnClickListener) {
        // A card without a title shows an empty headline.
        title = card.title ?: ""
        ressortPath = card.ressortPath

        titleView?.text = title
        ConfigUtils.setFirebaseItemStyle(titleView, App.getFirebaseDataHolder().style.ressortView.sectionHeader)

        // The click listener gets the holder back from the tag and reads the title and path
        // through its getters.
        itemView.tag = this
        // A headline without a linked page is not clickable.
        itemView.setOnClickListener(if (ressortPath.isNullOrEmpty()) null else onClickListener)
        // Setting a null listener does not clear clickable, so a recycled row that had a link must
        // be reset here.
        itemView.isClickable = !ressortPath.isNullOrEmpty()
    }

    override fun bindViewHolder(model: CellModel?, position: Int, resortCellConfig: RessortCellConfig?) {}

    fun getTitle(): String = title

    // The path comes with a leading and a trailing slash, e.g. "/politik/" gives "politik".
    fun getRessortPath() = ressortPath?.drop(1)?.dropLast(1)

    override fun getImageId(): Int {
        return 0
    }
}
