package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.databinding.ViewResortBlockHeaderBinding
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ResortBlockHeaderCell
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.Util

/**
 * Header row opening a ressort block: its title in the ressort blocks' header style, indented as
 * a block header while ressort blocks are enabled.
 */
class ResortBlockHeaderViewHolder(private val binding: ViewResortBlockHeaderBinding) :
        TeaserViewHolder(binding.root) {

    fun setup(cell: ResortBlockHeaderCell) {
        binding.titleView.text = cell.title
        ConfigUtils.setFirebaseItemStyle(binding.titleView,
                App.getFirebaseDataHolder().style.ressortView.ressortBlocks.headerTitle)
        // The layout indents the header from this value, so it is set on every bind.
        binding.ressortBlockEnabled = Util.isRessortsBlockEnabled()
        // Applies the binding now, so a recycled row never shows the previous title or indent for
        // a frame.
        binding.executePendingBindings()
    }

    override fun getImageId(): Int {
        // The header has no image.
        return 0
    }
}
