/*
 * Shows one article card as a text-only teaser row in a list and keeps a bookmark toggle on it in
 * step with a BookmarkService. The constructor looks up every child view once. After that, setup
 * runs a fixed chain of steps: bookmark, config styles, variant layout, topic and flag chips,
 * title, subline, then click handling. Each step sets or hides its own views, so a recycled holder
 * mostly drops the earlier card's look. The only shared state is the view fields plus one
 * BookmarkService per holder.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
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
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager.RessortCellConfig
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.ConfigUtils
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The view may be null, and every lookup and use of a child view goes through a safe call. A
 * missing view is therefore skipped rather than crashing, except where the code uses !! or a cast.
 */
class TextTeaserViewHolder(view: View?) : TeaserViewHolder(view), BaseViewHolder<CellModel> {

    /**
     * These are the card.variant values that setVariant tells apart. Any other string matches no
     * branch and changes no view.
     */
    companion object {
        const val DEFAULT  = "default"
        const val TIMED  = "timed"
        const val PODCASTS  = "podcasts"
        const val NUMBERED  = "numbered"
    }

    private var teaserTopic: TextView? = null
    private var teaserFlag: TextView? = null
    private var teaserTitle: TextView? = null
    private var teaserAuthor: TextView? = null
    private var teaserNumber: TextView? = null
    private var textTeaserTime: TextView? = null
    private var textTeaserDivider: View? = null
    private var topicLayout: ConstraintLayout? = null
    private var teaserDate: ConstraintLayout? = null
    private var teaserSubline: TextView? = null
    private var dividerBottom: View? = null
    private var teaserBookmark: ImageView? = null
    /**
     * Each holder creates its own service instance, so bookmark reads and writes go through this
     * object for the holder's whole life.
     */
    private var bookmarkService: BookmarkService? = null

    init {
        teaserTopic = view?.findViewById(R.id.teaserTopicTitle)
        teaserFlag = view?.findViewById(R.id.teaserFlag)
        teaserTitle = view?.findViewById(R.id.teaserTitle)
        teaserAuthor = view?.findViewById(R.id.teaserAuthor)
        teaserNumber = view?.findViewById(R.id.textTeaserNumber)
        textTeaserTime = view?.findViewById(R.id.textTeaserTime)
        textTeaserDivider = view?.findViewById(R.id.textTeaserDivider)
        topicLayout = view?.findViewById(R.id.topicLayout)
        teaserDate = view?.findViewById(R.id.textTeaserDate)
        teaserSubline = view?.findViewById(R.id.teaserSubline)
        dividerBottom = view?.findViewById(R.id.dividerBottom)
        teaserBookmark = view?.findViewById(R.id.teaserBookmark)
        bookmarkService = BookmarkService()
    }

    /**
     * The steps run in a fixed order. setFlag runs after setStyles, so the per-flag text colour is
     * the last colour applied to the flag view.
     */
    fun setup(
        card: ArticleCard,
        ressortCellConfig: RessortCellConfig?,
        onClickListener: View.OnClickListener,
        position: Int
    ) {
        setBookmark(card)
        setStyles(ressortCellConfig)
        setVariant(card)
        setTeaserTopicAndFlag(card.topic, card.flags)
        setTeaserTitle(card.isPremium, card.title)
        setTeaserAuthor(card.author)
        setTeaserSubline(card.publishDate, card.flags)
        // The shared listener receives only the clicked view, so the adapter position travels to
        // it in the row's tag.
        itemView.tag = position
        itemView.setOnClickListener(onClickListener)
    }

    private fun setBookmark(card: ArticleCard) {
        // The icon shows only when remote config enables bookmarks and the article id has no
        // "/themen/" segment. For example, an id containing "/themen/" hides the icon.
        if(App.firebaseDataHolder.config.bookmarkSettings.enabled && !card.articleId.contains("/themen/")) {
            teaserBookmark?.visibility = View.VISIBLE

            // The selected state is read fresh on every bind from the stored bookmarks. It falls
            // back to unselected when the service is null.
            teaserBookmark?.isSelected = bookmarkService?.isBookmarked(card.articleId, card.articleUrl) ?: false
            // A new listener is set on each bind, so the closure always holds the card that is
            // currently shown, not one from an earlier bind.
            teaserBookmark?.setOnClickListener {
                // The state flips before the service call, so the branch below reads the new
                // state. Selecting adds the card under the bookmarks ressort, and deselecting
                // removes it by article id.
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    bookmarkService?.addArticle(BookmarkService.bookmarksRessortId, card)
                } else {
                    bookmarkService?.removeArticle(card.articleId)
                }
                // The change is posted from the root view with the new state and the id. Other
                // screens that listen for bookmark events can then update.
                BookmarkEventListener.postBookmarkChange(it.rootView, it.isSelected, card.articleId)
            }
        }
        else{
            teaserBookmark?.visibility = View.GONE

        }

    }

    private fun setVariant(card: ArticleCard) {
        when (card.variant) {
            NUMBERED -> {
                teaserDate?.visibility = View.GONE
                teaserNumber?.visibility = View.VISIBLE
                // articleIndex is zero-based, so the first card (index 0) shows "1".
                teaserNumber?.text = (card.articleIndex + 1).toString()
                // This needs the title to be a direct child of a ConstraintLayout. Other layout
                // params, or a missing title view, make the cast throw.
                val cl: ConstraintLayout.LayoutParams =
                    teaserTitle?.layoutParams as ConstraintLayout.LayoutParams
                // The title's start edge is chained to the number's end. The !! needs the layout
                // to contain textTeaserNumber.
                cl.startToEnd = teaserNumber!!.id
                teaserTitle?.layoutParams = cl
            }
            TIMED -> {
                teaserNumber?.visibility = View.GONE
                // Timed cards hide the bottom divider and show the date block with its time and
                // divider. The title is then anchored after that block.
                dividerBottom?.visibility = View.GONE
                teaserDate?.visibility = View.VISIBLE
                textTeaserTime?.visibility = View.VISIBLE
                textTeaserDivider?.visibility = View.VISIBLE
                val cl: ConstraintLayout.LayoutParams =
                    teaserTitle?.layoutParams as ConstraintLayout.LayoutParams
                teaserDate?.let { cl.startToEnd = it.id }
                teaserTitle?.layoutParams = cl
                // publishDate is read as Unix seconds. A non-numeric string throws
                // NumberFormatException here.
                val utcTimestamp = card.publishDate.toLong()
                val formattedTime = getHHMMInGermanTime(utcTimestamp)
                textTeaserTime?.text = formattedTime
            }
            PODCASTS -> {

            }
            DEFAULT -> {
                teaserDate?.visibility = View.GONE
                teaserNumber?.visibility = View.GONE
            }

        }
    }

    private fun getHHMMInGermanTime(utcTimestamp: Long): String {
        // The value is scaled from seconds to the milliseconds that Date expects. For example,
        // 3600 becomes 3 600 000 ms and formats as "02:00", because Berlin was at UTC+1 at that
        // instant.
        val date = Date(utcTimestamp * 1000L)
        // "HH" is a 24-hour clock and the zone is fixed below, so the device locale does not
        // change the time shown.
        val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Europe/Berlin")
        return simpleDateFormat.format(date)
    }

    private fun setTeaserTopicAndFlag(topic: String?, flag: String?) {
        teaserTopic?.text = topic ?: ""
        // A null or empty topic blanks the text and removes the view, so the chip row can
        // collapse.
        teaserTopic?.visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
        teaserFlag?.let { setFlag(flag, it.context) }
        // The whole topic row is removed only when both topic and flag are missing. If either one
        // has content, the row stays.
        topicLayout?.visibility =
            if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Each known flag sets its label, text colour and background drawable together. This keeps a
     * recycled view from mixing one flag's text with another flag's style.
     */
    private fun setFlag(flag: String?, context: Context) {
        flag?.let {
            when (flag) {
                "opinion" -> {
                    teaserFlag?.text = context.getString(R.string.opinion_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.outlined_gray_flag_backround
                    )
                }
                "sales" -> {
                    teaserFlag?.text = context.getString(R.string.sales_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.outlined_gray_flag_backround
                    )
                }
                "interview" -> {
                    teaserFlag?.text = context.getString(R.string.interview_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.outlined_gray_flag_backround
                    )
                }
                "ad" -> {
                    teaserFlag?.text = context.getString(R.string.ad_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_ad_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.filled_gray_background
                    )
                }
                "breaking" -> {
                    teaserFlag?.text = context.getString(R.string.breaking_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.filled_alert_background
                    )
                }
                "live" -> {
                    teaserFlag?.text = context.getString(R.string.live_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.red_alert_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.outlined_alert_flag_backround
                    )
                }
                "voting" -> {
                    teaserFlag?.text = context.getString(R.string.voting_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.gray_article_flag))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.outlined_gray_flag_backround
                    )
                }
                "update" -> {
                    teaserFlag?.text = context.getString(R.string.update_flag)
                    teaserFlag?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    teaserFlag?.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.filled_alert_background
                    )
                }
                // An unknown flag is hidden rather than shown with an earlier card's text and style.
                else -> {
                    teaserFlag?.visibility = View.GONE
                    return
                }
            }
        }
        // This line is reached for null or a known flag. An empty string already took the early
        // return above, so only null hides the view here.
        teaserFlag?.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setTeaserSubline(date: String?, flags: String?) {
        // Only "update" teasers with a date get a subline text; every other card clears it, so a
        // recycled holder shows no earlier age.
        if (flags == "update" && !date.isNullOrEmpty()) {
            // The date is read as Unix seconds in Int range. A non-numeric value, or one outside
            // that range, throws NumberFormatException.
            val secondsSincePublish = Instant.now().epochSecond - date.toInt()
            // Calculate the difference in minutes
            val minutes = secondsSincePublish / 60

            // Whole minutes pick the text. For example, 45 minutes gives "vor 45 Min", 90 gives
            // "vor 1 Stunde", 150 gives "vor 2 Stunden" (integer division), and 24 hours or more
            // gives an empty string.
            teaserSubline?.text =
                if (minutes < 60) "vor " + minutes + " Min"
                else if (minutes < 120) "vor 1 Stunde"
                else if (minutes < 24 * 60) "vor " + minutes / 60 + " Stunden"
                else ""
            teaserSubline?.visibility = View.VISIBLE
        } else {
            teaserSubline?.text = ""
        }
    }

    /**
     * Topic, title, subline and flag each get their entry from the config's textTeaser block, and
     * the subline uses the author entry. With a null config every argument is null, and
     * ConfigUtils decides what that means.
     */
    private fun setStyles(config: RessortCellConfig?) {
        ConfigUtils.setFirebaseItemStyle(
            teaserTopic,
            config?.firebaseStyleTeaser?.textTeaser?.topic
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserTitle,
            config?.firebaseStyleTeaser?.textTeaser?.title
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserSubline,
            config?.firebaseStyleTeaser?.textTeaser?.author
        )
        ConfigUtils.setFirebaseItemStyle(
            teaserFlag,
            config?.firebaseStyleTeaser?.textTeaser?.label
        )
    }


    private fun setTeaserTitle(isPremium: Boolean, title: String?) {
        if (isPremium) {
            // The first five placeholder characters are replaced by the premium icon
            val builder = SpannableString("ABCDE $title")
            // The !! requires the drawable resource to exist. A null here throws.
            val d =
                ContextCompat.getDrawable(itemView.context, R.drawable.cell_plus)
            // An ImageSpan draws its drawable within that drawable's bounds, so the bounds are set
            // to the intrinsic size before the span is attached.
            d!!.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)

            builder.setSpan(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ImageSpan(d, DynamicDrawableSpan.ALIGN_CENTER)
                } else {
                    ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE)
                },
                0, 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The span covers indices 0 to 5 with exclusive ends, so the icon replaces exactly
            // "ABCDE". The space that follows is left as a gap before the title.
            teaserTitle?.text = builder
        } else {
            teaserTitle?.text = title
        }
    }

    private fun setTeaserAuthor(authorName: String?) {
    }

    override fun bindViewHolder(
        model: CellModel,
        position: Int,
        config: RessortCellConfig?
    ) {
    }

    override fun getImageId(): Int {
        return 0
    }


}
