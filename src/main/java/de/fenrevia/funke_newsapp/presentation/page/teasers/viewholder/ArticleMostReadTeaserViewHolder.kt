/*
 * Fills one row of a most-read list. The row shows a rank counter, the title, the topic and a
 * formatted publish date. A spacer at the bottom is shown or removed. setup also stores the
 * position in the item view's tag and attaches the caller's click listener. bindViewHolder is
 * empty and getImageId returns 0, so setup is the only way to fill the row.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View
import android.widget.Space
import android.widget.TextView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel

import java.text.SimpleDateFormat
import java.util.Date

class ArticleMostReadTeaserViewHolder constructor(itemView: View) :
        TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    private val counterView: TextView = itemView.findViewById(R.id.counter)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val topicView: TextView = itemView.findViewById(R.id.topic)
    private val publishDateView: TextView = itemView.findViewById(R.id.publishDate)
    private val bottomSpacing: Space = itemView.findViewById(R.id.bottomSpacing)

    override fun bindViewHolder(model: CellModel?, position: Int,
                                cellConfig: ConfigurationManager.RessortCellConfig?) {
    }

    override fun getImageId(): Int {
        return 0
    }

    fun setup(counter: Int, title: String?, topic: String?, publishDate: String, showBottomSpacing: Boolean,
              onClickListener: View.OnClickListener, position: Int) {
        // A rank of 3 is shown as "3.".
        counterView.text = counter.toString() +"."
        titleView.text = title
        topicView.text = topic
        publishDateView.text = getPrettyPublishDate(publishDate)
        // GONE removes the spacer from the layout entirely, while VISIBLE keeps its space below
        // the row.
        if(showBottomSpacing){
            bottomSpacing.visibility = View.VISIBLE
        } else {
            bottomSpacing.visibility = View.GONE
        }

        // The same listener instance can be shared by many rows; the tag gives the position of the
        // row that was tapped.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    /**
     * publishDate must be a decimal string of epoch milliseconds; an empty or non-numeric string
     * makes toLong throw NumberFormatException. The formatter uses the default time zone, so "0"
     * gives 01.01.1970 in UTC and may give 31.12.1969 in zones west of it.
     */
    private fun getPrettyPublishDate(publishDate: String): String {
        val date = Date(publishDate.toLong())
        val sdf = SimpleDateFormat("dd.MM.yyyy")
        return sdf.format(date)
    }
}
