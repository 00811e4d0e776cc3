/*
 * Binds one ArticleCard to a small teaser row through setup, the only method here that fills the
 * row. It wires the bookmark toggle first, then applies the tablet or phone styles and the
 * background. After that it fills the topic and flag, the image, the title with an optional
 * premium icon, and the author line. Every helper writes only to view references looked up once in
 * the constructor, and each of those fields is nullable. Holders are recycled, so the topic, flag,
 * author and bookmark helpers set visibility on both paths instead of only when there is content
 * to show.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.Util

class SmallTeaserViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    /**
     * Views are looked up once per holder. A null itemView or an id missing from the inflated
     * layout leaves the field null, and later safe calls on it then do nothing.
     */
    private val teaserImage: ImageView? = itemView?.findViewById(R.id.teaserImage)
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopicTitle)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserAuthor: TextView? = itemView?.findViewById(R.id.teaserAuthor)
    private val topicLayout: ConstraintLayout? = itemView?.findViewById(R.id.topicLayout)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)

    /**
     * Each holder creates its own BookmarkService, which the click handler in setBookmark uses to
     * add or remove the card.
     */
    private val bookmarkService = BookmarkService()

    /**
     * Returns 0 for every card, whatever is bound.
     */
    override fun getImageId(): Int {
        return 0
    }

    /**
     * Left empty because this holder is filled through setup, which takes the ArticleCard directly
     * instead of a CellModel.
     */
    override fun bindViewHolder(
        model: CellModel,
        position: Int,
        ressortCellConfig: ConfigurationManager.RessortCellConfig?
    ) {
    }

    /**
     * @param card                instance of ArticleCard
     * @param ressortCellConfig   instance of models.RessortCellConfig
     * @param onClickListener     handle onClick teaser events
     */
    fun setup(card: ArticleCard, ressortCellConfig: ConfigurationManager.RessortCellConfig?, onClickListener: View.OnClickListener, position: Int) {
        // Styles are applied before the texts are set. The row position is stored in the view tag,
        // where the passed-in onClickListener can read it back from the clicked view. The click
        // listener is replaced on every bind, so a recycled holder does not keep an earlier card's
        // handler.
        setBookmark(card)
        setStyles(ressortCellConfig, card.variant)
        setTeaserTopicAndFlag(card.topic, card.flags)
        setImage(card.pictureUrl, card.pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserAuthor(card.author)
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    /**
     *
     * @param card                instance of ArticleCard
     */
    private fun setBookmark(card: ArticleCard) {
        // Whether the bookmark icon appears at all depends on the remote config flag. When the
        // flag is off, the icon is removed from the layout with GONE.
        if (App.getFirebaseDataHolder().config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility = View.VISIBLE
            // The selected state mirrors whether the article is already stored, looked up by both
            // id and URL, so the icon shows the right state on each rebind.
            teaserBookmark?.isSelected = bookmarkService != null && bookmarkService.isBookmarked(
                card.articleId,
                card.articleUrl
            )
            teaserBookmark?.setOnClickListener { v ->
                //inverts the view state when the element is clicked - important
                v.isSelected = !v.isSelected
                // The handler acts on the state it has just flipped to. For example, an
                // unbookmarked card tapped once becomes selected and is added to the bookmarks
                // ressort; tapped again, it is removed by article id.
                if (v.isSelected) {
                    bookmarkService.addArticle(BookmarkService.bookmarksRessortId, card)
                } else {
                    bookmarkService.removeArticle(card.articleId)
                }
                // Broadcasts the change from the root view with five values: the new state, the
                // article id, whether this row is currently shown, and whether the card's id
                // equals the bookmarks ressort id.
                BookmarkEventListener.postBookmarkChange(
                    v.rootView,
                    v.isSelected,
                    card.articleId,
                    itemView.isShown,
                    card.id == BookmarkService.bookmarksRessortId
                )
            }
        } else {
            teaserBookmark?.visibility = View.GONE
        }
    }

    /**
     * @param variant - based on which go cardBackground can be set
     */
    private fun setTeaserBackground(variant: String?) {
        // Only the exact variant string OPULENZ_BOX gets the opulence background. A null variant
        // or any other value gets the primary background, so the background is reset on every
        // bind.
        itemView.background = if ((variant == "OPULENZ_BOX")) {
            ContextCompat.getDrawable(itemView.context, R.color.opulenceBackground)
        } else {
            ContextCompat.getDrawable(itemView.context, R.color.colorPrimaryBackground)
        }
    }

    /**
     * @param topic               card topic text
     * @param flag                card flag text
     */
    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        // A null topic becomes an empty string, so text left from an earlier card is cleared even
        // while the view is hidden.
        teaserTopic?.text = topic ?: ""
        if (topic.isNullOrEmpty()) {
            teaserTopic?.visibility = View.GONE
        } else {
            teaserTopic?.visibility = View.VISIBLE
        }
        // setFlag needs a Context for resources and takes it from the flag view itself. When that
        // view is absent, the whole flag step is skipped.
        teaserFlag?.let { setFlag(flag, it.context) }
        // The layout is hidden only when both topic and flag are null or empty. For example, a
        // null topic with flag "live" keeps the layout visible with just the flag. A topic with an
        // unknown flag also keeps the layout visible, but the flag itself is hidden.
        topicLayout?.visibility =
            if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * @param author             a content of a author
     */
    private fun setTeaserAuthor(author: String?) {
        // INVISIBLE in both fallback branches keeps the author line's space in the layout, unlike
        // GONE.
        if (!author.isNullOrEmpty()) {
            // Authors containing "dpa" are hidden like a missing author.
            if (!author.contains("dpa")) {
                // The German prefix is prepended here, so an author value A is shown as "Von A".
                val authorText = "Von $author"
                teaserAuthor?.visibility = View.VISIBLE
                teaserAuthor?.text = authorText
            } else
                teaserAuthor?.visibility = View.INVISIBLE
        } else
            teaserAuthor?.visibility = View.INVISIBLE
    }

    /**
     * @param flag                textual content of the flag
     * @param context             used to retrieve the string resources and colors
     */
     private fun setFlag(flag: String?, context: Context) {
        flag?.let {
            // Each known key sets a string-resource label, a text color and a background drawable.
            // Keys are matched exactly and case-sensitively, so "Live" or an empty string falls to
            // the else branch. "update" and "breaking" share the white-on-filled-alert style,
            // while opinion, voting, sales and interview share the gray outlined style.
            when (flag) {
                "opinion" -> {
                    teaserFlag?.text = context.getString(R.string.opinion_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "update" -> {
                    teaserFlag?.text = context.getString(R.string.update_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
                }
                "voting" -> {
                    teaserFlag?.text = context.getString(R.string.voting_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "ad" -> {
                    teaserFlag?.text = context.getString(R.string.ad_flag)
                    teaserFlag?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.gray_ad_article_flag
                        )
                    )
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.filled_gray_background)
                }
                "live" -> {
                    teaserFlag?.text = context.getString(R.string.live_flag)
                    teaserFlag?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.red_alert_article_flag
                        )
                    )
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.outlined_alert_flag_backround)
                }
                "breaking" -> {
                    teaserFlag?.text = context.getString(R.string.breaking_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
                }
                "sales" -> {
                    teaserFlag?.text = context.getString(R.string.sales_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                "interview" -> {
                    teaserFlag?.text = context.getString(R.string.interview_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
                }
                // An unknown flag is hidden rather than shown with an earlier card's text and style.
                else -> {
                    teaserFlag?.visibility = View.GONE
                    // Returning here skips the final visibility line, which would otherwise mark
                    // any non-empty flag as VISIBLE.
                    return
                }
            }
        }
        // Visibility is set after the when block for a null flag and the known ones.
        teaserFlag?.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE

    }

    /**
     * @param ressortCellConfig         style configuration of the cell
     * @param variant                   a variant of the card (defines whether the card has special case formatting)
     */
    private fun setStyles(ressortCellConfig: ConfigurationManager.RessortCellConfig?, variant: String?) {
        // Each of the four calls styles one view with the tablet or mobile entry of the
        // small-teaser config. A null config or a missing entry passes null to
        // ConfigUtils.setFirebaseItemStyle.
        ConfigUtils.setFirebaseItemStyle(
            teaserFlag, if (Util.isTablet()) {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserTablet?.label
            } else {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserMobile?.label
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserTitle, if (Util.isTablet()) {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserTablet?.title
            } else {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserMobile?.title
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserTopic, if (Util.isTablet()) {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserTablet?.topic
            } else {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserMobile?.topic
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserAuthor, if (Util.isTablet()) {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserTablet?.author
            } else {
                ressortCellConfig?.firebaseStyleTeaser?.smallTeaserMobile?.author
            }
        )
        // The background depends only on the card variant, not on the style config.
        setTeaserBackground(variant)
    }

    /**
     * @param isPremium                indicates whether the card is labeled as premium or is public
     * @param title                    card title
     */
    private fun setTeaserTitle(isPremium: Boolean, title: String?) {
        if (isPremium) {
            // The five leading characters are a placeholder that the image span over indexes 0 to
            // 5 draws over, so the icon appears before the space and the title. A null title
            // becomes the text "null" through the string template.
            val ssb = SpannableString("ABCDE $title")
            val premiumLabel = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)
            // Bounds must be set before the drawable goes into an ImageSpan, because the span
            // sizes itself from the drawable's bounds, which are empty by default. The !! throws
            // if the drawable cannot be loaded.
            premiumLabel!!.setBounds(0, 0, premiumLabel.intrinsicWidth, premiumLabel.intrinsicHeight)
            // ImageSpan.ALIGN_CENTER exists only from API 29 (Q), so older devices fall back to
            // baseline alignment.
            val image: ImageSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ImageSpan(premiumLabel, ImageSpan.ALIGN_CENTER) else
                ImageSpan(premiumLabel, ImageSpan.ALIGN_BASELINE)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span to exactly those five characters.
            ssb.setSpan(image, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            teaserTitle?.text = ssb
        } else {
            teaserTitle?.text = title
        }
    }

    /**
     * @param pictureUrlWide
     * @param pictureUrl
     */
     private fun setImage(pictureUrl: String, pictureUrlWide: String) {
        // Tablets prefer the wide picture but fall back to the standard URL when the wide one is
        // empty. Phones always use the standard URL.
        val imageString = if (Util.isTablet() && pictureUrlWide.isNotEmpty()) {
            pictureUrlWide
        } else {
            pictureUrl
        }

        // An empty URL clears the image view, so a recycled holder shows no earlier picture.
        Util.setImageUri(imageString, null, teaserImage)
    }
}
