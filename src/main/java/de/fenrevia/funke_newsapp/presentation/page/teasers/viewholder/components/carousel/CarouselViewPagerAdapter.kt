package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarkService
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.Util

/**
 * Adapter for the carousel view pager.
 *
 * This adapter handles the display of two variants of teasers in the carousel:
 * - `PORTRAIT`: Used to display articles in a portrait-style format.
 * - `OPINION`: Used to display opinion pieces.
 *
 * The adapter manages the creation and binding of `ViewHolder`s for each item in the carousel,
 * and it also handles user interactions like clicking on the teaser or bookmarking the article.
 *
 * @param context The context of the application or activity.
 * @param items The list of articles (`ArticleCard`) to display in the carousel.
 * @param variant The type of teaser (either `PORTRAIT` or `OPINION`).
 * @param resortCellConfig Optional configuration for the appearance of the cells in the carousel.
 */
class CarouselViewPagerAdapter(
    private val context: Context,
    private val items: List<ArticleCard>,
    private val variant: String,
    private val resortCellConfig: ConfigurationManager.RessortCellConfig?
) : RecyclerView.Adapter<CarouselViewPagerAdapter.PageViewHolder>() {


    companion object {
        const val PORTRAIT = "portrait"
        const val OPINION = "opinion"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {

        /**
         * Inflates the correct layout based on the selected variant (PORTRAIT or OPINION).
         */
        val itemView = if (variant == PORTRAIT) {
            LayoutInflater.from(context).inflate(
                R.layout.holder_carousel_portrait_teaser, parent, false
            )
        } else {
            LayoutInflater.from(context).inflate(
                R.layout.holder_carousel_opinion_teaser_item_view, parent, false
            )
        }
        return PageViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // Position comes from RecyclerView and stays within 0 until items.size, because
        // getItemCount reports the list size and the list is fixed for this adapter's lifetime.
        val item = items[position]
        /**
         *Binds the article data to the view holder.
         */
        setImage(item, holder)
        setTeaserTopicAndFlag(item.topic, item.flags, holder)
        setTeaserTitle(item.title, item.isPremium, holder.teaserTitle)
        setAuthor(item, holder)

        // BOOKMARK
        setBookmark(item, holder)

        /**
         *Sets the click listeners for each item to open the article (`ArticleCard`).
         */
        holder.itemView.setOnClickListener {
            openArticleCardWithIntent(context, item)
        }
    }

    /**
     * Sets the teaser image.
     *
     * @param item The `ArticleCard` containing image data.
     * @param holder The `PageViewHolder` to bind the image to.
     */
    private fun setImage(
        item: ArticleCard,
        holder: PageViewHolder,
    ) {
        // With no picture URL the image view is hidden, and the styles are applied all the same.
        if (!item.pictureUrl.isNullOrEmpty()){
            holder.teaserImage.visibility = View.VISIBLE
            // Any variant other than OPINION or PORTRAIT sets the image visible but loads nothing.
            if (variant == OPINION) {
                Util.setRoundedImageUri(item.pictureUrl, null, holder.teaserImage)
                setCarouselItemStyles(OPINION, resortCellConfig, holder)
            } else if (variant == PORTRAIT) {
                Util.setImageUri(item.pictureUrl, null, holder.teaserImage)
                setCarouselItemStyles(PORTRAIT, resortCellConfig, holder)
            }
        } else {
            holder.teaserImage.visibility = View.GONE
            setCarouselItemStyles(variant, resortCellConfig, holder)
        }
    }

    /**
     * Sets the author information for the teaser.
     *
     * @param item The `ArticleCard` containing author data.
     * @param holder The `PageViewHolder` to bind the author to.
     */
    private fun setAuthor(item: ArticleCard, holder: PageViewHolder) {
        // Empty or null authors give null, and authors containing "dpa" give an empty string; both
        // hide the view below. Any other name is prefixed, e.g. "Anna" becomes "Von Anna".
        val author = item.author.takeIf { !it.isNullOrEmpty() }?.let {
            if (!it.contains("dpa")) "Von $it" else ""
        }

        holder.teaserAuthor.apply {
            visibility = if (!author.isNullOrEmpty()) View.VISIBLE else View.GONE
            text = author
        }
    }


    /**
     * Sets the bookmark icon for the teaser and handles the bookmark toggle action.
     *
     * @param card The `ArticleCard` representing the article.
     * @param holder The `PageViewHolder` containing the bookmark UI elements (icon and service).
     */
    private fun setBookmark(card: ArticleCard, holder: PageViewHolder) {
        val settings = App.getFirebaseDataHolder().config.bookmarkSettings
        fun onClick(view: View) {
            // Selection state is flipped before the service call, so the view's new state decides
            // whether to add or remove. The posted event carries that new state so other screens
            // can mirror it.
            view.isSelected = !view.isSelected
            if (view.isSelected) holder.bookmarkService?.addArticle(
                BookmarkService.bookmarksRessortId,
                card
            ) else holder.bookmarkService?.removeArticle(card.articleId)
            BookmarkEventListener.postBookmarkChange(
                view.rootView, view.isSelected,
                card.articleId, holder.itemView.isShown, false, true,
            )
        }

        // When bookmarks are disabled the icon is hidden but its old listener is left in place; it
        // cannot be tapped while gone.
        if (settings.enabled) {
            holder.teaserBookmark?.visibility = View.VISIBLE
            // When no service is available the icon shows as not bookmarked rather than failing.
            holder.teaserBookmark?.isSelected = holder.bookmarkService?.isBookmarked(
                card.articleId, card.articleUrl
            ) ?: false
            // The listener is reassigned on every bind because holders are recycled; an old
            // listener would otherwise act on a previous card.
            holder.teaserBookmark?.setOnClickListener { onClick(it) }

        } else {
            holder.teaserBookmark?.visibility = View.GONE
        }
    }

    /**
     * Sets the topic and flag for the teaser.
     *
     * @param topic The topic text of the article.
     * @param flag The flag for the article (optional).
     * @param holder The `PageViewHolder` to bind the topic and flag to.
     */
    private fun setTeaserTopicAndFlag(
        topic: String?,
        flag: String?,
        holder: PageViewHolder,
    ) {
        holder.apply {
            teaserTopic.apply {
                text = topic ?: ""
                visibility = if (topic.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            // The flag is set before topicLayout's visibility so the container is shown whenever
            // either the topic or the flag has content, and hidden only when both are empty.
            setFlag(flag, teaserFlag.context, this)
            topicLayout.apply {
                visibility =
                    if (topic.isNullOrEmpty() && flag.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Sets the flag for the article (e.g., breaking news, opinion).
     *
     * @param flag The flag type to display.
     * @param ctx The context used for resource lookups.
     * @param holder The `PageViewHolder` to bind the flag to.
     */
    private fun setFlag(
        flag: String?,
        ctx: Context,
        holder: PageViewHolder,
    ) {
        flag?.let {
            when (it) {
                "opinion" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.opinion_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.gray_article_flag))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.outlined_gray_flag_backround)
                    }
                }
                "update" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.update_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.white))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.filled_alert_background)
                    }
                }
                "voting" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.voting_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.gray_article_flag))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.outlined_gray_flag_backround)
                    }
                }
                "ad" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.ad_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.gray_ad_article_flag))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.filled_gray_background)
                    }
                }
                "live" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.live_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.red_alert_article_flag))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.outlined_alert_flag_backround)
                    }
                }
                "breaking" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.breaking_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.white))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.filled_alert_background)
                    }
                }
                "sales" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.sales_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.gray_article_flag))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.outlined_gray_flag_backround)
                    }
                }
                "interview" -> {
                    holder.teaserFlag.apply {
                        text = ctx.getString(R.string.interview_flag)
                        setTextColor(ContextCompat.getColor(ctx, R.color.gray_article_flag))
                        background =
                            ContextCompat.getDrawable(ctx, R.drawable.outlined_gray_flag_backround)
                    }
                }
                // An unknown flag is hidden rather than shown with an earlier item's text and colours.
                else -> {
                    holder.teaserFlag.visibility = View.GONE
                    return
                }
            }
        }

        // Visibility is decided after the when block for a null flag and the known ones.
        holder.teaserFlag.visibility = if (flag.isNullOrEmpty()) View.GONE else View.VISIBLE
    }


    /**
     * Sets the title of the teaser and adds a premium icon if applicable.
     *
     * @param title The title of the article.
     * @param isPremium A flag indicating whether the article is premium.
     * @param titleView The `TextView` to set the title on.
     */
    private fun setTeaserTitle(
        title: String?,
        isPremium: Boolean?,
        titleView: TextView,
    ) {
        // A null or empty title hides the view but keeps its old text, which only matters if
        // visibility is later changed elsewhere.
        if (!title.isNullOrEmpty()) {
            titleView.visibility = View.VISIBLE

            // A null isPremium is treated as not premium.
            if (isPremium == true) {

                val drawableCompat =
                    ContextCompat.getDrawable(titleView.context, R.drawable.cell_plus)

                // A drawable has zero bounds until set, so without this the ImageSpan would draw
                // nothing.
                drawableCompat?.setBounds(
                    0,
                    0,
                    drawableCompat.intrinsicWidth,
                    drawableCompat.intrinsicHeight
                )

                val imageSpan: ImageSpan? = when {
                    // ALIGN_CENTER only exists from API 29; older versions fall back to baseline
                    // alignment, which sits the icon slightly higher relative to the text.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                        drawableCompat?.let { ImageSpan(it, ImageSpan.ALIGN_CENTER) }
                    }
                    else -> {
                        drawableCompat?.let { ImageSpan(it, ImageSpan.ALIGN_BASELINE) }
                    }
                }

                // The first five placeholder characters are replaced by the premium icon
                val spannableString = SpannableString("ABCDE $title")
                // Span range 0..5 covers exactly the five placeholder characters, so the icon
                // replaces them and the space at index 5 stays as a gap before the title. Changing
                // the placeholder length requires changing this end index to match. If the
                // drawable is missing, imageSpan is null and the placeholder letters show as plain
                // text.
                spannableString.setSpan(imageSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                titleView.text = spannableString
            } else {
                titleView.text = title
            }
        } else {
            titleView.visibility = View.GONE
        }
    }

    /**
     * Applies styles to the carousel items based on the variant (PORTRAIT or OPINION).
     *
     * @param variant The variant of the teaser (either `PORTRAIT` or `OPINION`).
     * @param resortCellConfig Optional configuration for the appearance of the cells in the carousel.
     * @param holder The `PageViewHolder` containing the UI elements to apply styles to.
     */
    private fun setCarouselItemStyles(
        variant: String,
        resortCellConfig: ConfigurationManager.RessortCellConfig?,
        holder: PageViewHolder,
    ) {
        if (variant == PORTRAIT) {
            // Each style lookup passes null when the config or any nested level is missing;
            // ConfigUtils receives that null directly.
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTitle,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.title
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.title
            )
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTopic,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.topic
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.topic
            )
            // Only tablets style the description, and only when the layout contains that view;
            // findViewById returns null otherwise.
            if (Util.isTablet())
                holder.teaserDescription?.let {
                    ConfigUtils.setFirebaseItemStyle(
                        it,
                        resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.text
                    )
                }
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserAuthor,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.author
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.author
            )
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserFlag,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.portraitTeaserTablet?.label
                else resortCellConfig?.firebaseStyleTeaser?.portraitTeaserMobile?.label
            )
        } else if (variant == OPINION) {
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTitle,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.title
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.title
            )
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserTopic,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.topic
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.topic
            )
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserAuthor,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.author
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.author
            )
            ConfigUtils.setFirebaseItemStyle(
                holder.teaserFlag,
                if (Util.isTablet()) resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserTablet?.label
                else resortCellConfig?.firebaseStyleTeaser?.carouselOpinionTeaserMobile?.label
            )
        }
    }


    /**
     * ViewHolder class for holding the UI elements of each carousel item.
     *
     * @param itemView The view containing the teaser layout.
     */
    inner class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var teaserImage: ImageView = itemView.findViewById(R.id.teaserImage)
        var teaserTopic: TextView = itemView.findViewById(R.id.teaserTopic)
        var teaserFlag: TextView = itemView.findViewById(R.id.teaserFlag)
        var teaserTitle: TextView = itemView.findViewById(R.id.teaserTitle)
        /**
         * Nullable because not every carousel layout contains a description view.
         */
        var teaserDescription: TextView? = itemView.findViewById(R.id.teaserDescription)
        var teaserAuthor: TextView = itemView.findViewById(R.id.teaserAuthor)
        var topicLayout: ConstraintLayout = itemView.findViewById(R.id.topicLayout)
        /**
         * Nullable because a layout without a bookmark view returns null here, and all uses go
         * through safe calls.
         */
        val teaserBookmark: ImageView? = itemView.findViewById(R.id.teaserBookmark)
        /**
         * Each holder creates its own BookmarkService instance when it is constructed.
         */
        val bookmarkService: BookmarkService? = BookmarkService()
    }

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * Opens the article associated with the selected `ArticleCard`.
     * It creates an intent to open the article using `MainActivity`.
     *
     * @param context The context from which the intent is triggered.
     * @param articleCard The `ArticleCard` representing the article to open.
     */
    private fun openArticleCardWithIntent(context: Context, articleCard: ArticleCard) {

        val intent = Intent(context, MainActivity::class.java)
        intent.action = "openArticleSeparately"
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter holds a non-activity
        // context such as the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("articleCard", articleCard)
        // The intent's own URI form is set as its data so that each article yields a distinct
        // intent; intents differing only in extras would otherwise compare equal for filterEquals,
        // which pending intents and activity matching rely on.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        context.startActivity(intent)
    }

}
