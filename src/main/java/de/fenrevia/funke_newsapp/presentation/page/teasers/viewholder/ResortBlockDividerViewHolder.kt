package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Divider between the cells of a ressort; the layout is shown as it is, nothing is bound.
 */
class ResortBlockDividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
