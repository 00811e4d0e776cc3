/*
 * Binds one ArticleCard to a big teaser row in a list, filling image, topic, flag, title,
 * description, subline and bookmark views. The views are looked up once when the holder is built,
 * and setup is then called on each bind. It runs one helper per view, and each helper sets both
 * content and visibility, so a recycled row keeps nothing from the card it showed before. Tablet
 * or phone, as reported by Util.isTablet, picks the style set and can pick the wide image.
 * Bookmark state is read from and written to BookmarkService, and each toggle is broadcast through
 * BookmarkEventListener.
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

import java.time.Instant
import java.util.concurrent.TimeUnit

class BigTeaserNewViewHolder(itemView: View?) : TeaserViewHolder(itemView),
    BaseViewHolder<CellModel> {


    /**
     * Every view field is nullable because itemView may be null or lack the id, and every use goes
     * through a safe call, so a missing view is simply skipped.
     */
    private val teaserImage = itemView?.findViewById<ImageView>(R.id.teaserImage)
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopicTitle)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserDescription: TextView? = itemView?.findViewById(R.id.teaserDescription)
    private val teaserSubline: TextView? = itemView?.findViewById(R.id.teaserSubline)
    private val topicLayout = itemView?.findViewById<ConstraintLayout>(R.id.topicLayout)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)
    /**
     * Each holder has its own BookmarkService, used both for the initial bookmark state and for
     * toggles.
     */
    private val bookmarkService = BookmarkService()

    private val imageId = 0

    /**
     * Always returns 0, since imageId is never reassigned.
     */
    override fun getImageId(): Int {
        return imageId
    }

    /**
     * Called on every bind, including for recycled holders, so each step below must overwrite
     * whatever the previous card left behind.
     */
    fun setup(
        card: ArticleCard,
        resortCellConfig: ConfigurationManager.RessortCellConfig?,
        onClickListener: View.OnClickListener,
        position: Int
    ) {

        setBookmark(card)
        setStyles(resortCellConfig)
        setTeaserTopicAndFlag(card.topic, card.flags)
        setImage(card.pictureUrl, card.pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserDescription(card.teaserLocation, card.teaserText)
        setTeaserSubline(card.author, card.publishDate, card.flags)

        // The position is stored as the row's tag next to the listener, so a click handler can
        // read it from the clicked view.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(card: ArticleCard) {
        // When bookmarks are switched off in the app configuration, the icon is removed from
        // layout and no listener is attached.
        if (App.firebaseDataHolder.config.bookmarkSettings.enabled) {
            teaserBookmark?.visibility = View.VISIBLE
            // The card is looked up by both article id and URL to set the initial selected state.
            teaserBookmark?.isSelected =
                bookmarkService.isBookmarked(card.articleId, card.articleUrl)
            // The listener is replaced on each bind, so it captures the current card and not the
            // one a recycled row showed before.
            teaserBookmark?.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                if (v.isSelected) {
                    bookmarkService.addArticle(BookmarkService.bookmarksRessortId, card)
                } else {
                    bookmarkService.removeArticle(card.articleId)
                }
                // The root view and the new state are passed so other screens can update their
                // icon for the same article.
                BookmarkEventListener.postBookmarkChange(
                    v.rootView,
                    v.isSelected,
                    card.articleId
                )
            }
        } else {
            teaserBookmark?.visibility = View.GONE
        }
    }

    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.apply {
            // A null topic becomes empty text, so the previous card's topic cannot remain.
            text = topic ?: ""
            visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        teaserFlag?.setFlag(flag, teaserFlag.context)
        // The whole topic row is removed only when both topic and flag are null or empty; for
        // example, no topic and the flag "live" keeps the row and shows only the flag.
        topicLayout?.visibility =
            if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }


    /**
     * Each known flag gets its label string, text colour and background. Update and breaking use
     * white text on a filled alert background, while opinion, voting, sales and interview share
     * the outlined gray style. A null flag matches no branch and is hidden.
     */
    private fun TextView?.setFlag(flag: String?, context: Context) {
        when (flag) {
            "opinion" -> {
                this?.text = context.getString(R.string.opinion_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            "update" -> {
                this?.text = context.getString(R.string.update_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.white))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
            }
            "voting" -> {
                this?.text = context.getString(R.string.voting_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            "ad" -> {
                this?.text = context.getString(R.string.ad_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.filled_gray_background)
            }
            "live" -> {
                this?.text = context.getString(R.string.live_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.outlined_alert_flag_backround)
            }
            "breaking" -> {
                this?.text = context.getString(R.string.breaking_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.white))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.filled_alert_background)
            }
            "sales" -> {
                this?.text = context.getString(R.string.sales_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            "interview" -> {
                this?.text = context.getString(R.string.interview_flag)
                this?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                this?.background =
                    ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround)
            }
            // An unknown flag is hidden rather than shown with an earlier card's text and style.
            else -> {
                this?.visibility = View.GONE
                return
            }
        }
        // Only the known flags above reach this line, so they are shown.
        this?.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Builds the subline from the author and, for cards flagged "update", the age of the publish
     * date.
     */
    private fun setTeaserSubline(authorName: String?, date: String?, flags: String?) {
        var author = ""
        if (!authorName.isNullOrEmpty()) {
            author = when {
                // Author names that contain the checked substring give no author text, and any
                // other non-empty name becomes "Von" followed by the name.
                authorName.contains("dpa") -> ""
                else -> "Von $authorName"
            }
        }
        var timeUpdate = ""
        // The date is read as epoch seconds in decimal, so a non-numeric string makes toLong
        // throw.
        if (flags == "update" && !date.isNullOrEmpty()) {
            // Whole minutes between now and the publish time, with seconds truncated; for example,
            // 5,430 seconds gives 90.
            val timeDifference =
                TimeUnit.SECONDS.toMinutes(Instant.now().epochSecond - date.toLong())
            timeUpdate = when {
                timeDifference < 60 -> {
                    "vor $timeDifference Min"
                }
                timeDifference < 120 -> {
                    "vor 1 Stunde"
                }
                // Integer division rounds down, so 150 minutes shows "vor 2 Stunden". From 1,440
                // minutes, one day, no time text is added.
                timeDifference < 24 * 60 -> {
                    "vor ${timeDifference / 60} Stunden"
                }
                else -> ""
            }
            // The bullet separator is added only between an author text and a time, so a
            // time-only subline has no leading dot and an author-only one no trailing dot.
            author += if (author.isNotEmpty() && timeUpdate.isNotEmpty()) "  \u2022 $timeUpdate" else timeUpdate
        }
        // Example: author "Von Name", flag "update" and 30 minutes gives "Von Name  • vor 30 Min".
        teaserSubline?.apply {
            if (author.isNotEmpty()) {
                text = author
                visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the subline's space, so the row height does not
                // change when there is nothing to show.
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Each text view gets its style from the tablet or the mobile big-teaser set. When
     * resortCellConfig or any step of the chain is null, null is passed on as the style.
     */
    private fun setStyles(resortCellConfig: ConfigurationManager.RessortCellConfig?) {
        ConfigUtils.setFirebaseItemStyle(
            teaserFlag,
            if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.label else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.label
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserTitle,
            if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.title else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.title
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserTopic,
            if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.topic else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.topic
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserDescription,
            if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.text else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.text
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserSubline,
            if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.bigTeaserTablet?.author else resortCellConfig?.firebaseStyleTeaser?.bigTeaserMobile?.author
        )
    }

    private fun setTeaserDescription(teaserLocation: String?, teaserText: String?) {
        // Example: location "Berlin" and text "Heute Regen" give "Berlin. Heute Regen".
        val descriptionTeaserText = if (teaserLocation != null) "$teaserLocation. $teaserText" else "$teaserText"
        val spannableString = SpannableString(descriptionTeaserText)

        if (teaserLocation != null) {
            // The colour span runs from 0 to the location length plus one, so it covers the
            // location and the period after it. For "Berlin" it covers indices 0 to 6.
            spannableString.setSpan(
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
        teaserDescription?.apply {
            text = spannableString
        }
    }

    private fun setTeaserTitle(isPremium: Boolean, title: String?) {
        if (isPremium) {
            // the first five placeholder characters are replaced by the premium icon
            val ssb = SpannableString(
                "ABCDE $title"
            )
            val drawable =
                ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)!!
            // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic
            // size here.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // ALIGN_CENTER is only available from Android Q (API 29) on, so older versions align
            // the icon to the baseline.
            val span =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ImageSpan(
                    drawable,
                    ImageSpan.ALIGN_CENTER
                ) else ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            ssb.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            teaserTitle?.apply {
                text = ssb
            }
        } else {
            teaserTitle?.apply {
                text = title
            }
        }
    }

    private fun setImage(pictureUrl: String, pictureUrlWide: String) {
        // The wide URL is used only on tablets and only when it is non-empty; a tablet card with
        // an empty wide URL falls back to pictureUrl.
        var teaserImageUrl = if (Util.isTablet() && pictureUrlWide.isNotEmpty()) {
            pictureUrlWide
        } else {
            pictureUrl
        }
        // Without a URL the image is hidden, so a recycled holder shows no earlier picture.
        if (teaserImageUrl.isNotEmpty()) {
            teaserImage?.visibility = View.VISIBLE
            Util.setImageUri(teaserImageUrl, null, teaserImage)
        } else {
            teaserImage?.visibility = View.GONE
        }
    }

    override fun bindViewHolder(
        model: CellModel,
        position: Int,
        cellConfig: ConfigurationManager.RessortCellConfig
    ) {

    }
}
