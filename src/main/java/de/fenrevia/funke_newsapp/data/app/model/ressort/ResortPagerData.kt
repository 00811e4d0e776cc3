/*
 * Holds one article card together with its resort and paywall flag.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort

class ResortPagerData(
        val articleCard: ArticleCard,
        val resortId: String,
    val resortTitle: String,
        val showPaywall: Boolean = false,
)
{
    val articleTitle: String
        get() = articleCard.title
}
