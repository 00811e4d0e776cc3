/*
 * Styles the placeholder row shown when there are no read articles. setup takes the bookmark
 * subtitle style item from the app-wide Firebase data holder and applies it to the single title
 * view. When that item is null, the view keeps its layout styling. bindViewHolder does nothing, so
 * only setup fills the row.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.TextView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

class NoReadArticlesViewHolder constructor(itemView: View) :
        TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val titleView: TextView = itemView.findViewById(R.id.noReadArticlesTitle)

    override fun bindViewHolder(model: CellModel?, position: Int,
                                cellConfig: ConfigurationManager.RessortCellConfig?) {
    }

    override fun getImageId(): Int {
        return 0
    }

    fun setup() {
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val noBookmarksSubtitle = firebaseDataHolder.style.bookMark.noBookmarksSubtitle
        // The style used here is the bookmark subtitle entry, shared with the no-bookmarks
        // placeholder.
        if (noBookmarksSubtitle != null) {
            ConfigUtils.setFirebaseItemStyle(titleView, noBookmarksSubtitle)
        }
    }
}
