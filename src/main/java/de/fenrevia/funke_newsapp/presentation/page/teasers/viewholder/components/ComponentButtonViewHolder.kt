/*
 * Renders one tappable button cell in a teaser list. setup writes the card's label and style onto
 * the footer title, stores the card's path, registers the click listener and draws a rounded,
 * bordered background from the app-wide style. The generic bindViewHolder does nothing, so only
 * setup fills the cell. getTitle and getRessortPath later expose the label and the stored path.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.RessortBlocks
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager.RessortCellConfig
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.LayoutUtils

class ComponentButtonViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val footerTitle = itemView?.findViewById<TextView>(R.id.topicBoxFooterTitle)
    private var titleHolder = itemView?.findViewById<View>(R.id.titleHolder)
    private var ressortPath: String? = ""

    fun setup(card: ArticleCard, resortCellConfig: RessortCellConfig?, onClickListener: View.OnClickListener) {

        ressortPath = card.ressortPath

        footerTitle?.text = card.label
        ConfigUtils.setFirebaseItemStyle(footerTitle, resortCellConfig?.firebaseStyleTeaser?.componentButton)

        // Storing the holder as the view's tag lets a listener shared across cells read this
        // holder back from the clicked view.
        itemView.tag = this
        itemView.setOnClickListener(onClickListener)

        // The background comes from the app-wide style holder, not from resortCellConfig, so every
        // button cell shares it.
        setBackgroundDrawable(App.firebaseDataHolder.style.ressortView.ressortBlocks)

    }

    private fun setBackgroundDrawable(resortBlocks: RessortBlocks) {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.setColor(LayoutUtils.parseColor(resortBlocks.moreButton.backgroundColor))
        shape.alpha = getOpacity(resortBlocks.moreButton.backgroundColorOpacity)
        shape.setStroke(resortBlocks.moreButton.border.width,
                LayoutUtils.parseColor(resortBlocks.moreButton.border.color))
        // The 5dp radius is converted to pixels for the current screen density.
        shape.cornerRadius = ConfigUtils.convertDpToPixel(5f, itemView.context)

        titleHolder?.background = shape
    }

    override fun bindViewHolder(model: CellModel?, position: Int, resortCellConfig: RessortCellConfig?) {}

    fun getTitle() = footerTitle?.text.toString()

    // Strips the first and last character of the stored path
    fun getRessortPath() = ressortPath?.drop(1)?.dropLast(1)

    override fun getImageId(): Int {
        return 0
    }

    /**
     * Maps an opacity of 0 to 1 onto the 0 to 255 alpha range, e.g. 0.5 gives 255 * 50 / 100 =
     * 127.5, truncated to 127.
     */
    private fun getOpacity(opacity: Float): Int {
        return (255 * (opacity * 100) / 100).toInt()
    }

}
