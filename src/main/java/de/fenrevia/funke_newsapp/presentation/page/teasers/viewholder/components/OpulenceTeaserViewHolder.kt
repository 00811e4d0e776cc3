/*
 * Binds one ArticleCard into the opulence teaser layout: setup is the entry point and runs the
 * bookmark, style, topic and flag, image, title, description and subline helpers in that order,
 * then stores the position as the view's tag and attaches the click listener. The child views are
 * looked up once in the constructor and are all nullable, so every write to them goes through a
 * safe call. Several helpers set both content and visibility on each call, so a recycled holder
 * does not keep the previous card's state. The bindViewHolder and getImageId overrides carry no
 * card logic.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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

import java.time.Instant

class OpulenceTeaserViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel> {

    /**
     * Each lookup uses the nullable constructor view, so with a null view every field is null and
     * every later write to these fields is skipped.
     */
    private val teaserImage: ImageView? = itemView?.findViewById(R.id.teaserImage)
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopicTitle)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserDescription: TextView? = itemView?.findViewById(R.id.teaserDescription)
    private val teaserSubline: TextView? = itemView?.findViewById(R.id.teaserSubline)
    private val topicLayout: LinearLayout? = itemView?.findViewById(R.id.topicLayout)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)
    /**
     * One service instance per holder, created at construction and reused for every card bound to
     * this holder.
     */
    private val bookmarkService: BookmarkService? = BookmarkService()

    fun setup(
        card: ArticleCard, resortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener, position: Int,
    ) {
        setBookmark(card)
        // Styles are applied before the content setters, so the text color and background that
        // setFlag writes afterwards are the last values set on the flag view.
        setStyles(resortCellConfig)
        setTeaserTopicAndFlag(card.topic, card.flags)

        setImage(card.pictureUrl, card.pictureUrlWide)

        setTeaserTitle(card.isPremium, card.title)

        setTeaserDescription(card.teaserLocation, card.teaserText)

        setTeaserSubline(card.author, card.publishDate, card.flags)

        // The tag carries the bound position, so a click listener shared by many items can see
        // which position was tapped.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(card: ArticleCard) {
        // The config switch is read on every bind. When it is off, the icon is hidden, but a
        // listener set by an earlier bind stays attached to the hidden view.
        if (App.firebaseDataHolder.config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility = View.VISIBLE
            // The initial state comes from the stored bookmarks, looked up by id and URL. A null
            // service compares as not bookmarked.
            teaserBookmark?.isSelected =
                bookmarkService?.isBookmarked(card.articleId, card.articleUrl) == true
            // The listener is replaced on each bind and captures this card, so a recycled holder
            // toggles the article it currently shows. The selection is flipped first, and the new
            // state then decides whether to add or remove the bookmark and what to post.
            teaserBookmark?.setOnClickListener {
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    bookmarkService?.addArticle(BookmarkService.bookmarksRessortId, card)
                } else {
                    bookmarkService?.removeArticle(card.articleId)
                }
                BookmarkEventListener.postBookmarkChange(
                    it.rootView,
                    it.isSelected,
                    card.articleId
                )
            }
        } else {
            teaserBookmark?.visibility = View.GONE
        }
    }

    /**
     * A null topic becomes empty text and is hidden. The surrounding layout is hidden only when
     * both topic and flag are null or empty.
     */
    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.text = topic ?: ""
        teaserTopic?.visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        teaserFlag?.let { setFlag(flag, it.context) }
        topicLayout?.visibility =
            if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Known flag values set the text, text color and background together. A null flag skips the
     * when block and is hidden by the final line. An empty string or any unknown value takes the
     * else branch. For example, "live" shows red text on an outlined alert background, and
     * "update" shows white text on a filled alert background.
     */
    private fun setFlag(flag: String?, context: Context) {
        flag?.let {
            when (it) {
                "ad" -> {
                    teaserFlag?.text = context.getString(R.string.ad_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.filled_gray_background)
                }
                "breaking" -> {
                    teaserFlag?.text = context.getString(R.string.breaking_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
                }
                "opinion" -> {
                    teaserFlag?.text = context.getString(R.string.opinion_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background =
                        ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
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
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.outlined_alert_flag_backround
                        )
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
                // An unknown flag is hidden rather than shown with an earlier card's text and style.
                else -> {
                    teaserFlag?.visibility = View.GONE
                    return
                }
            }
        }
        // This line is reached only for a null flag or a known one, so a known flag is always made
        // visible here.
        teaserFlag?.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }


    /**
     * The author part is dropped when the name contains "dpa" (case-sensitive). The age text is
     * added only when flags is exactly "update" and a date is present. The date is parsed as epoch
     * seconds, so a non-numeric date throws NumberFormatException.
     */
    private fun setTeaserSubline(authorName: String?, date: String?, flags: String?) {
        var authorLine = ""
        if (!authorName.isNullOrEmpty() && !authorName.contains("dpa")) {
            authorLine = "Von $authorName"
        }
        if (flags == "update" && !date.isNullOrEmpty()) {
            //posted x ago
            val minDiff = (Instant.now().epochSecond - date.toLong()) / 60
            var updateLine = ""
            // At 1,440 minutes (one day) or more, no case matches, so updateLine stays empty and
            // only the author part can remain.
            when {
                minDiff < 60 -> {
                    updateLine = "vor $minDiff Min"
                }
                minDiff < 120 -> {
                    updateLine = "vor 1 Stunde"
                }
                minDiff < 1440 -> {
                    updateLine = "vor ${minDiff / 60} Stunden"
                }
            }

            // The bullet separator is added only between an author part and an update text.
            authorLine += if (authorLine.isNotEmpty() && updateLine.isNotEmpty()) "  • $updateLine" else updateLine
        }
        if (authorLine.isNotEmpty()) {
            teaserSubline?.text = authorLine
            teaserSubline?.visibility = View.VISIBLE
        } else {
            // INVISIBLE, unlike the GONE used for the other views, keeps the subline's space in
            // the layout when there is nothing to show.
            teaserSubline?.visibility = View.INVISIBLE
        }
    }

    /**
     * Each of five views gets its style from either the tablet or the mobile opulence box variant,
     * chosen by Util.isTablet. A null config or a missing variant passes null to ConfigUtils.
     */
    private fun setStyles(resortCellConfig: ConfigurationManager.RessortCellConfig?) {
        ConfigUtils.setFirebaseItemStyle(
            teaserTitle, if (Util.isTablet()) {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.title
            } else {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.title
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserTopic, if (Util.isTablet()) {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.topic
            } else {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.topic
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserDescription, if (Util.isTablet()) {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.text
            } else {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.text
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserSubline, if (Util.isTablet()) {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.author
            } else {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.author
            }
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserFlag, if (Util.isTablet()) {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserTablet?.label
            } else {
                resortCellConfig?.firebaseStyleTeaser?.opulenceBoxTeaserMobile?.label
            }
        )
    }

    private fun setTeaserDescription(teaserLocation: String?, teaserText: String?) {
        // Without a location the text stands alone; a null text becomes the literal "null".
        val descriptionText: String = if (teaserLocation != null) "$teaserLocation. $teaserText" else "$teaserText"
        val spannable = SpannableString(descriptionText)
        if (teaserLocation != null) {
            // The color span covers the location plus its period. For "Berlin" the span runs from
            // 0 to 7, so "Berlin." is colored and the space and the teaser text keep the default
            // color.
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.opulenceLocationColor
                    )
                ),
                0,
                teaserLocation.length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        teaserDescription?.text = spannable
    }

    /**
     * Premium titles start with five placeholder characters and a space. The first five characters
     * are covered by an ImageSpan with the plus icon, so the icon is drawn in their place before
     * the title. A null title is rendered as "null".
     */
    private fun setTeaserTitle(isPremium: Boolean, title: String?) {
        if (isPremium) {
            val ssb = SpannableString("ABCDE $title")
            val drawable = ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)
            // ImageSpan draws the drawable at its bounds, so the bounds are set to the intrinsic
            // size first.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val span: ImageSpan
            // ALIGN_CENTER exists only from API 29 (Q). Older versions use baseline alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                span = ImageSpan(drawable!!, ImageSpan.ALIGN_CENTER)
            } else {
                span = ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE)
            }
            ssb.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            teaserTitle?.text = ssb
        } else {
            teaserTitle?.text = title
        }

    }

    private fun setImage(pictureUrl: String, pictureUrlWide: String) {
        // Tablets prefer the wide URL when it is non-empty; otherwise the regular URL is used.
        // Phones always use the regular URL.
        val pictureURL = if (Util.isTablet() &&
            pictureUrlWide.isNotEmpty()
        )
            pictureUrlWide else pictureUrl
        // With no usable URL the image is hidden, so a recycled view shows no earlier picture.
        if (pictureURL.isNotEmpty()) {
            teaserImage?.visibility = View.VISIBLE
            Util.setImageUri(pictureURL, null, teaserImage)
        } else {
            teaserImage?.visibility = View.GONE
        }
    }

    /**
     * This override binds nothing, so card content reaches this holder only through setup.
     */
    override fun bindViewHolder(
        model: CellModel?,
        position: Int,
        cellConfig: ConfigurationManager.RessortCellConfig?,
    ) {
        //empty
    }

    /**
     * Always returns 0 for this holder type.
     */
    override fun getImageId(): Int {
        return 0
    }

}
