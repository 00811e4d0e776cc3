/*
 * Styles the placeholder row shown when there are no bookmarks. setup reads the app-wide Firebase
 * data holder from App. It applies the bookmark style entries for the title and the subtitle to
 * the two text views. Each entry is applied only when it is present; otherwise that view keeps the
 * look defined in its layout. bindViewHolder does nothing, so setup must be called.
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

class NoBookmarksViewHolder constructor(itemView: View) :
        TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val titleView: TextView = itemView.findViewById(R.id.noBookmarksTitle)
    private val detailsView: TextView = itemView.findViewById(R.id.noBookmarksSubtitle)

    override fun bindViewHolder(model: CellModel?, position: Int,
                                cellConfig: ConfigurationManager.RessortCellConfig?) {
    }

    override fun getImageId(): Int {
        return 0
    }

    fun setup() {
        val firebaseDataHolder = App.getFirebaseDataHolder()
        val bookMarkSettings = firebaseDataHolder.config.bookmarkSettings
        val noBookmarksTitle = firebaseDataHolder.style.bookMark.noBookmarksTitle
        // Skipping a null style keeps the layout's own text and appearance instead of passing null
        // to ConfigUtils.
        if (noBookmarksTitle != null) {
            ConfigUtils.setFirebaseItemStyle(titleView, noBookmarksTitle)
        }

        val noBookmarksSubtitle = firebaseDataHolder.style.bookMark.noBookmarksSubtitle
        if (noBookmarksSubtitle != null) {
            ConfigUtils.setFirebaseItemStyle(detailsView, noBookmarksSubtitle)
        }
    }
}
