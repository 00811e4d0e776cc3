/*
 * Shows the title row of a group collection. It sets the given text and then applies a style item
 * taken from the Firebase style data. bindViewHolder is empty and getImageId returns 0, so the
 * caller must use setup to fill the row.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.TextView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils

/**
 * ViewHolder for the group collection title.
 */
class ArticleGroupTitleViewHolder constructor(itemView: View) :
        TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val titleView: TextView = itemView.findViewById(R.id.titleView)

    override fun bindViewHolder(model: CellModel?, position: Int,
                                cellConfig: ConfigurationManager.RessortCellConfig?) {

    }

    override fun getImageId(): Int {
        return 0
    }

    /**
     * A null title leaves the TextView empty. The style is applied after the text, so it is not
     * overwritten by the text assignment.
     */
    fun setup(title: String?, styleItem: FirebaseStyleItem?) {
        titleView.text = title
        ConfigUtils.setFirebaseItemStyle(titleView, styleItem)
    }
}
