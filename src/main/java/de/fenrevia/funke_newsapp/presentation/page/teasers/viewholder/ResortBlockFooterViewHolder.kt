/*
 * Builds the "more" footer under a ressort block. setup reads the ressort block style and settings
 * from the app-wide Firebase data holder. It styles the title, then sets its text from a template
 * with the ressort title filled in. A rounded rectangle background is built in code from the
 * configured color, opacity and border. Finally, the cell model is stored on the tappable holder
 * view and the caller's click listener is attached to it. bindViewHolder does nothing, so setup
 * must be called.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.RessortBlocks
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockFooterCell
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.LayoutUtils

/**
 * ViewHolder for the ressort block footer.
 */
class ResortBlockFooterViewHolder constructor(itemView: View) :
        TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val titleView: TextView = itemView.findViewById(R.id.titleView)
    private val titleHolder: View = itemView.findViewById(R.id.titleHolderResortBlockFooter)

    override fun bindViewHolder(model: CellModel?, position: Int,
                                cellConfig: ConfigurationManager.RessortCellConfig?) {
    }

    override fun getImageId(): Int {
        return 0
    }

    fun setup(model: ResortBlockFooterCell, clickListener: View.OnClickListener) {
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val ressortBlocks: RessortBlocks = firebaseDataHolder.style.ressortView.ressortBlocks

        // Set text info
        ConfigUtils.setFirebaseItemStyle(titleView, ressortBlocks.moreButton.title)
        // Every "{0}" in moreText is replaced by the ressort title in upper case; for example,
        // "More from {0}" with "Sport" becomes "More from SPORT". A template without the
        // placeholder is shown unchanged. The text is set after the style call.
        titleView.setText(firebaseDataHolder.config.ressortBlocksSettings.moreText
                .replace("{0}", model.ressort.title.uppercase()))

        // Set background drawable color and opacity
        setBackgroundDrawable(ressortBlocks)

        // Add click listener
        titleHolder.tag = model
        // The listener reads the tag to find which ressort footer was tapped, so the tag must be
        // set along with the listener.
        titleHolder.setOnClickListener(clickListener)
    }

    /**
     * A new drawable is built on each call, so a recycled holder does not keep the previous
     * ressort block's colors.
     */
    private fun setBackgroundDrawable(ressortBlocks: RessortBlocks) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(LayoutUtils.parseColor(ressortBlocks.moreButton.backgroundColor))
        // getOpacity turns a fraction into 0–255 and truncates it: 1.0 gives 255, and 0.5 gives
        // 127 (127.5 truncated).
        drawable.alpha = getOpacity(ressortBlocks.moreButton.backgroundColorOpacity)
        // The border width is passed on as it is, in pixels, while the 5 dp corner radius below is
        // converted to pixels for the screen density.
        drawable.setStroke(ressortBlocks.moreButton.border.width,
                LayoutUtils.parseColor(ressortBlocks.moreButton.border.color))
        drawable.cornerRadius = ConfigUtils.convertDpToPixel(5f, titleHolder.context)

        titleHolder.background = drawable
    }

    /** Convert value in percentage (i.e. 1.0 = 100 %) to opacity steps (0-255) */
    private fun getOpacity(percentage: Float): Int = (255 * (percentage * 100f) / 100f).toInt()
}
