/*
 * Binds one ArticleCard into a portrait teaser row: setup is the single entry point and runs the
 * private setters in a fixed order, each filling one part of the view (bookmark toggle, remote
 * styles, image, title, description, byline, topic and flag label). Every view reference is looked
 * up once at construction and may be null, so each setter checks it before use. A recycled holder
 * is rebound with a new card, so the setters that show or hide a view set visibility for both
 * outcomes. The card's flags string drives both the colored label and whether the byline gets an
 * update time.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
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

class PortraitTeaserViewHolder(itemView: View?) : TeaserViewHolder(itemView), BaseViewHolder<CellModel?> {

    /**
     * Each lookup runs once per holder and yields null when itemView is null or the layout lacks
     * the id, which is why every use below is null-checked.
     */
    private val teaserImage: ImageView? = itemView?.findViewById(R.id.teaserImage)
    private val teaserTopic: TextView? = itemView?.findViewById(R.id.teaserTopic)
    private val teaserFlag: TextView? = itemView?.findViewById(R.id.teaserFlag)
    private val teaserTitle: TextView? = itemView?.findViewById(R.id.teaserTitle)
    private val teaserDescription: TextView? = itemView?.findViewById(R.id.teaserDescription)
    private val teaserAuthor: TextView? = itemView?.findViewById(R.id.teaserAuthor)
    private val topicLayout: ConstraintLayout? = itemView?.findViewById(R.id.topicLayout)
    private val teaserBookmark: ImageView? = itemView?.findViewById(R.id.teaserBookmark)
    /**
     * One service instance per holder; it is queried at bind time and changed from the bookmark
     * click listener.
     */
    private val bookmarkService: BookmarkService = BookmarkService()

    /**
     * The position is stored as the row's tag, so the shared onClickListener, which receives
     * itemView as its clicked view, can tell which row was tapped.
     */
    fun setup(card: ArticleCard, resortCellConfig: ConfigurationManager.RessortCellConfig?, onClickListener: View.OnClickListener, position: Int) {
        setBookmark(card)
        setStyles(resortCellConfig)
        setImage(card.pictureUrl, card.pictureUrlWide)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserDescription(card.teaserText)
        setTeaserSubline(card.author, card.publishDate, card.flags)
        setTeaserTopicAndFlag(card.topic, card.flags)
        itemView.setTag(position)
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(card: ArticleCard) {
        // The remote setting is read on every bind, so a changed value applies from the next bind;
        // when it is off, GONE removes the icon from the layout.
        if (App.getFirebaseDataHolder().config.bookmarkSettings.enabled) {
            if (teaserBookmark != null) {
                teaserBookmark.setVisibility(View.VISIBLE)
            }
            if (teaserBookmark != null) {
                // The initial selected state always comes from the service, so a recycled icon
                // never keeps an earlier card's state.
                teaserBookmark.setSelected(bookmarkService.isBookmarked(card.articleId, card.articleUrl))
            }
            if (teaserBookmark != null) {
                // The listener is replaced on each bind, so it captures the current card. The
                // state is flipped first and then read back: a newly selected icon adds the card
                // to the bookmarks ressort, a deselected one removes it by articleId, and either
                // way the change is posted from the root view.
                teaserBookmark.setOnClickListener { view ->
                    view.setSelected(!view.isSelected())
                    if (view.isSelected()) {
                        bookmarkService.addArticle(BookmarkService.bookmarksRessortId, card)
                    } else {
                        bookmarkService.removeArticle(card.articleId)
                    }
                    BookmarkEventListener.postBookmarkChange(view.getRootView(), view.isSelected(), card.articleId)
                }
            }
        } else {
            if (teaserBookmark != null) {
                teaserBookmark.setVisibility(View.GONE)
            }
        }
    }

    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        if (teaserTopic != null) {
            // A null topic is written as empty text so old text is cleared, and the topic is
            // hidden for both null and empty.
            teaserTopic.setText(if (topic != null) topic else "")
            teaserTopic.setVisibility(if (topic != null && !topic.isEmpty()) View.VISIBLE else View.GONE)
        }
        if (teaserFlag != null) {
            val context = teaserFlag.getContext()
            setFlag(flag, context)
        }
        if (topicLayout != null) {
            // The surrounding layout disappears only when both topic and flag are null or empty;
            // for example, a null topic with flag "live" keeps it visible for the label alone.
            topicLayout.setVisibility(if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE)
        }
    }

    private fun setFlag(flag: String?, context: Context) {
        // Matching is exact and case-sensitive, and a null flag also falls into the else branch.
        // Each known value sets text, text color and background together, so no style carries over
        // from a previous card.
        when (flag) {
            "live" -> {
                teaserFlag?.setText(context.getString(R.string.live_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.outlined_alert_flag_backround))
            }
            "breaking" -> {
                teaserFlag?.setText(context.getString(R.string.breaking_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.filled_alert_background))
            }
            "opinion" -> {
                teaserFlag?.setText(context.getString(R.string.opinion_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            "ad" -> {
                teaserFlag?.setText(context.getString(R.string.ad_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.filled_gray_background))
            }
            "interview" -> {
                teaserFlag?.setText(context.getString(R.string.interview_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            "voting" -> {
                teaserFlag?.setText(context.getString(R.string.voting_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            "update" -> {
                teaserFlag?.setText(context.getString(R.string.update_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.filled_alert_background))
            }
            "sales" -> {
                teaserFlag?.setText(context.getString(R.string.sales_flag))
                teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                teaserFlag?.setBackground(ContextCompat.getDrawable(context, R.drawable.outlined_gray_flag_backround))
            }
            // An unknown flag is hidden rather than shown with an earlier card's text and colours.
            else -> {
                teaserFlag?.setVisibility(View.GONE)
                return
            }
        }
        if (teaserFlag != null) {
            // This is reached only after a known value matched, so flag is non-empty here and the
            // label becomes visible.
            teaserFlag.setVisibility(if (flag != null && !flag.isEmpty()) View.VISIBLE else View.GONE)
        }
    }

    private fun setTeaserSubline(authorName: String?, date: String?, flags: String?) {
        // Agency bylines ("dpa") are not shown
        var subline = if (authorName != null && !authorName.isEmpty() && !authorName.contains("dpa")) SUBLINE_AUTOR + authorName else ""
        // Only cards flagged "update" get a relative time. The date is parsed as epoch seconds, so
        // a non-numeric string makes toLong throw NumberFormatException.
        if (flags == "update" && date != null && !date.isEmpty()) {
            // Integer division truncates, so a difference of 150 seconds gives 2 minutes.
            val timeDifferenceInMinutes = (Instant.now().epochSecond - date.toLong()) / 60L
            var timeSinceArticleAdded = ""
            // Worked cases: 45 minutes gives "vor 45 Min", 90 gives "vor 1 Stunde", and 150 gives
            // 150 / 60 = 2, so "vor 2 Stunden". From 1440 minutes (one day) on, no time is added
            // and only the byline remains.
            if (timeDifferenceInMinutes < 60) {
                timeSinceArticleAdded = SUBLINE_WORDS_UPDATE_AGO + timeDifferenceInMinutes + SUBLINE_WORDS_UPDATE_MINUTES
            } else if (timeDifferenceInMinutes < 120) {
                timeSinceArticleAdded = SUBLINE_WORDS_UPDATE_AGO + SUBLINE_WORDS_UPDATE_HOUR
            } else if (timeDifferenceInMinutes < 1440) {
                timeSinceArticleAdded = SUBLINE_WORDS_UPDATE_AGO + timeDifferenceInMinutes / 60 + SUBLINE_WORDS_UPDATE_HOURS
            }
            // The bullet separator is only added between a non-empty author part and a time, so an
            // update without a byline shows just the time.
            if (!subline.isEmpty() && !timeSinceArticleAdded.isEmpty()) {
                subline += SUBLINE_UPDATE
            }
            subline += timeSinceArticleAdded
        }
        // INVISIBLE rather than GONE keeps the space the byline takes in the layout when a card
        // has neither author nor time.
        if (teaserAuthor != null) {
            if (!subline.isEmpty()) {
                teaserAuthor.setText(subline)
                teaserAuthor.setVisibility(View.VISIBLE)
            } else {
                teaserAuthor.setVisibility(View.INVISIBLE)
            }
        }
    }

    private fun setStyles(resortCellConfig: ConfigurationManager.RessortCellConfig?) {
        // Each style is picked from the tablet or the mobile block of the ressort config; a null
        // config or a missing entry passes null on to ConfigUtils.
        ConfigUtils.setFirebaseItemStyle(teaserTitle, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.title else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.title)
        ConfigUtils.setFirebaseItemStyle(teaserTopic, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.topic else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.topic)
        // The description is only styled on tablets; on phones it keeps whatever style it already
        // has.
        if (Util.isTablet()) ConfigUtils.setFirebaseItemStyle(teaserDescription, resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.text)
        ConfigUtils.setFirebaseItemStyle(teaserAuthor, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.author else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.author)
        ConfigUtils.setFirebaseItemStyle(teaserFlag, if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.label else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.label)
    }

    private fun setTeaserDescription(teaserText: String?) {
        if (teaserDescription != null) {
            // Null text empties the view, so a recycled description does not show the previous
            // card's text.
            teaserDescription.text = teaserText
        }
    }

    private fun setTeaserTitle(premium: Boolean, title: String?) {
        if (premium) {
            // The first five placeholder characters are covered by the premium icon span
            val spannableString: SpannableString = SpannableString("ABCDE " + title)
            // ImageSpan draws the drawable at its bounds, so they are set to the intrinsic size
            // first.
            val drawable: Drawable? = ContextCompat.getDrawable(this.itemView.context, R.drawable.cell_plus)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan: ImageSpan?
            imageSpan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ImageSpan(drawable!!, ImageSpan.ALIGN_CENTER)
            } else {
                ImageSpan(drawable!!, ImageSpan.ALIGN_BASELINE)
            }
            // The span covers indices 0 to 5 exclusive, exactly the five placeholder letters. For
            // title "Foo" the text is "ABCDE Foo", shown as the icon, the space, then "Foo".
            spannableString.setSpan(imageSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (teaserTitle != null) {
                teaserTitle.text = spannableString
            }
        } else {
            if (teaserTitle != null) {
                teaserTitle.text = title
            }
        }
    }

    private fun setImage(url: String, urlWide: String) {
        var url = url
        // The wide picture is used only on tablets and only when its URL is non-empty; otherwise
        // the portrait URL is kept.
        if (Util.isTablet() && !urlWide.isEmpty()) {
            url = urlWide
        }
        // With an empty URL the image is hidden, so a recycled view shows no earlier picture.
        if (!url.isEmpty()) {
            if (teaserImage != null) {
                teaserImage.visibility = View.VISIBLE
            }
            Util.setImageUri(url, null, teaserImage)
        } else if (teaserImage != null) {
            teaserImage.visibility = View.GONE
        }
    }

    override fun bindViewHolder(cellModel: CellModel?, position: Int, cellConfig: ConfigurationManager.RessortCellConfig?) {}

    override fun getImageId(): Int {
        return 0
    }

    companion object {
        /**
         * These fixed German parts build the subline, for example "Von " + name + the bullet
         * separator + "vor 2 Stunden".
         */
        private val SUBLINE_AUTOR = "Von "
        private val SUBLINE_UPDATE = "  \u2022 "
        private val SUBLINE_WORDS_UPDATE_AGO = "vor "
        private val SUBLINE_WORDS_UPDATE_HOUR = "1 Stunde"
        private val SUBLINE_WORDS_UPDATE_HOURS = " Stunden"
        private val SUBLINE_WORDS_UPDATE_MINUTES = " Min"
    }
}
