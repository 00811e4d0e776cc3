package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Ad slot of the teaser list; the layout is shown as it is, nothing is bound.
 */
class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
