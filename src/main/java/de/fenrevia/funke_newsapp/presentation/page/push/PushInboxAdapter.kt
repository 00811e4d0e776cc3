/*
 * Shows push inbox entries as cards in a RecyclerView and reports taps back through
 * ItemClickListener. The owner hands in the list with setPushInboxItems and must then notify the
 * adapter itself, because the setter does not. The optional remote style is applied once, when
 * each row view is inflated. onBindViewHolder fills the date, title and image for each position.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.card.MaterialCardView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePushInboxItem
import de.fenrevia.funke_newsapp.presentation.page.push.model.PushInboxItem
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.LayoutUtils

class PushInboxAdapter(
    private val itemClickListener: ItemClickListener,
    private val itemConfig: FirebaseStylePushInboxItem?
) : RecyclerView.Adapter<PushInboxAdapter.PushInboxItemViewHolder>() {
    /**
     * Null means no data has arrived yet. getItemCount then reports 0, so no row is bound and the
     * non-null assertion in getNotification is not reached.
     */
    private var pushInboxItems: ArrayList<PushInboxItem>? = null
    fun setPushInboxItems(pushInboxItems: ArrayList<PushInboxItem>?) {
        this.pushInboxItems = pushInboxItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PushInboxItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_push_inbox, parent, false
        )
        // The style is fixed for the adapter's lifetime, so it is applied here once per inflated
        // view rather than on every bind. With a null config, the layout's own styling stays.
        if (itemConfig != null) {
            val itemDate: TextView = view.findViewById(R.id.push_item_date)
            val itemTitle: TextView = view.findViewById(R.id.push_item_title)
            ConfigUtils.setFirebaseItemStyle(itemDate, itemConfig.date)
            ConfigUtils.setFirebaseItemStyle(itemTitle, itemConfig.title)

            val container = view.findViewById<View>(R.id.push_item_content_container)
            container.setBackgroundColor(LayoutUtils.parseColor(itemConfig.backgroundColor))
        }
        return PushInboxItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: PushInboxItemViewHolder, position: Int) {
        val pushItem = getNotification(position)
        holder.date.text = pushItem.date
        // The flavor configuration decides whether the item's text or its title fills the title
        // view.
        holder.title.text =
            if (FlavorConfigurator.configuration().pushInboxUseTextAsTitle()) pushItem.text else pushItem.title
        holder.image.setImageURI(pushItem.imageUrl)
        // When tapped, the listener looks the item up again by the position passed to this bind.
        holder.cardView.setOnClickListener { v: View? ->
            itemClickListener.onPushItemClicked(
                getNotification(
                    position
                )
            )
        }
    }

    override fun getItemCount(): Int {
        // With a null list the count is 0, which keeps RecyclerView from requesting any rows.
        return if (pushInboxItems != null) pushInboxItems!!.size else 0
    }

    private fun getNotification(position: Int): PushInboxItem {
        return pushInboxItems!![position]
    }

    /**
     * Implemented by the owner of the adapter to receive the tapped item.
     */
    interface ItemClickListener {
        fun onPushItemClicked(pushItem: PushInboxItem?)
    }

    class PushInboxItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: MaterialCardView = itemView.findViewById(R.id.push_inbox_card_view)
        var date: TextView = itemView.findViewById(R.id.push_item_date)
        var title: TextView = itemView.findViewById(R.id.push_item_title)
        var image: SimpleDraweeView = itemView.findViewById(R.id.push_item_image)
    }
}
