/*
 * Binds a web teaser card to its row view. setup does all the work: it picks a picture URL,
 * recording the row position in the item view's tag, and wiring a tap to open the card in
 * MainActivity. On a tablet the wide picture URL is used when it is non-empty, and otherwise the
 * normal one. The image view is shown when a URL was chosen and hidden when none was.
 * bindViewHolder does nothing and getImageId returns 0, so setup must be called for the row to
 * show any content.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.Util

class WebTeaserViewHolder(itemView: View) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    /**
     * Nullable because findViewById returns null when the inflated layout has no webImage view.
     */
    private val teaserImage: ImageView? = itemView?.findViewById(R.id.webImage)
    private var teaserUrl: String? = null

    override fun bindViewHolder(model: CellModel?, position: Int,
                                cellConfig: ConfigurationManager.RessortCellConfig?) {
    }

    fun setup(card: ArticleCard,
              resortCellConfig: ConfigurationManager.RessortCellConfig?,
              onClickListener: View.OnClickListener, position: Int) {
        // setImages
        val normalPic = card.pictureUrl
        val widePic = card.pictureUrlWide
        setImage(normalPic, widePic)

        teaserUrl = card.articleUrl

        // Save position
        itemView.tag = position

        // Set click listener
        itemView.setOnClickListener {
            val context = itemView.context
            openArticleCardWithIntent(context, card)
        }
    }

    override fun getImageId(): Int {
        return 0
    }

    private fun openArticleCardWithIntent(context: Context, card: ArticleCard) {
        val newIntent = Intent(context, MainActivity::class.java)
        newIntent.action = "openArticleSeparately"
        // Needed because the view's context may not be an Activity, and starting an activity from
        // a non-Activity context requires this flag.
        newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        newIntent.putExtra("articleCard", card)
        // The data URI is built from the intent as it stands at this point, so it must come after
        // the action, flags and extra are set.
        newIntent.data = Uri.parse(newIntent.toUri(Intent.URI_INTENT_SCHEME))
        context.startActivity(newIntent)
    }

    /**
     * For example, a tablet with an empty wide URL falls back to the normal URL, and a phone
     * always uses the normal URL.
     */
    private fun setImage(normalPicUrl: String, widePicUrl: String) {
        val isTablet = Util.isTablet()
        var finalPicUrl = normalPicUrl
        if (isTablet && widePicUrl.isNotEmpty())
            finalPicUrl = widePicUrl

        // With both URLs empty nothing is loaded and the image is hidden.
        if (finalPicUrl.isNotEmpty()) {
            teaserImage?.let {
                teaserImage.visibility = View.VISIBLE
            }
            Util.setImageUri(finalPicUrl, null, teaserImage)
        } else {
            teaserImage?.visibility = View.GONE
        }
    }
}
