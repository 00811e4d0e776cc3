/*
 * Presents the push inbox screen: a header, a list of pushes, an empty-state text, a delete-all
 * button and a loader. It uses a PushInboxViewModel scoped to the activity. It builds the adapter,
 * then observes the notifications list and the loading status with the view's lifecycle, and only
 * then asks the view model to load the inbox. The list observer switches between the list and the
 * empty state. A tapped item is turned into an ArticleCard and opened in MainActivity through an
 * intent, while onResume and onPause tell the view model whether the screen is showing.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.push.model.PushInboxItem
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.PushUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

class PushInboxFragment : BaseFragment(), View.OnClickListener,
    PushInboxAdapter.ItemClickListener {
    private var recyclerView: RecyclerView? = null
    private var pushAdapter: PushInboxAdapter? = null
    private var inboxEmptyTextView: TextView? = null
    private var headerTitle: TextView? = null
    private var pushHeaderContainer: RelativeLayout? = null
    private var closeButton: Button? = null
    private var deleteAllButton: Button? = null
    private var progressBar: ProgressBar? = null
    private var backArrow: ImageView? = null
    private lateinit var pushInboxViewModel: PushInboxViewModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view model is scoped to the activity, so the same instance is returned to anything
        // else that requests it from that activity. It must exist before the header below reads
        // its texts and colour.
        pushInboxViewModel =
            ViewModelProvider(requireActivity()).get(PushInboxViewModel::class.java)
        val view: View = inflater.inflate(R.layout.fragment_push_inbox, container, false)
        recyclerView = view.findViewById(R.id.push_inbox_recycler_view)
        inboxEmptyTextView = view.findViewById(R.id.push_inbox_no_pushes_text)
        closeButton = view.findViewById(R.id.closeButton)
        progressBar = view.findViewById(R.id.progressbar)
        backArrow = view.findViewById(R.id.push_back_arrow)

        LayoutUtils.setProgressColor(progressBar)

        deleteAllButton = view.findViewById(R.id.push_inbox_delete_all_btn)
        backArrow?.setOnClickListener(this)
        deleteAllButton?.setOnClickListener(this)

        headerTitle = view.findViewById<TextView?>(R.id.push_header_text)?.apply {
            text = pushInboxViewModel.getHeaderTitleText()
        }
        pushHeaderContainer = view.findViewById<RelativeLayout?>(R.id.push_header_container)
            ?.apply {
                setBackgroundColor(LayoutUtils.parseColor(pushInboxViewModel.getTitleBackgroundColor()))
            }
        // Tints the back arrow with the action bar title colour. SRC_IN keeps the icon's shape but
        // replaces its colours.
        view.findViewById<ImageView>(R.id.push_back_arrow).setColorFilter(
            resources.getColor(R.color.push_inbox_actionbar_title),
            PorterDuff.Mode.SRC_IN
        )

        // Order matters here. The adapter must exist before the observers push lists into it, and
        // loading starts last, so the first emitted list finds both in place.
        initAdapter()
        createObservers()
        activity?.let { pushInboxViewModel.initPushInbox(it) }
        return view
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("PushInboxScreen")
        pushInboxViewModel.setIsPushFragmentShown(true)
    }

    override fun onPause() {
        // The flag is cleared before the superclass call. Since onResume sets it, it is true only
        // while the screen is resumed.
        pushInboxViewModel.setIsPushFragmentShown(false)
        super.onPause()
    }

    private fun initAdapter() {
        // The remote item style is read once here and fixed for this adapter.
        pushAdapter = PushInboxAdapter(this, pushInboxViewModel.getItemRemoteConfigStyle())
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = pushAdapter
        }
    }

    private fun createObservers() {
        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed,
        // even if the fragment lives on. The adapter's setter does not notify, so
        // notifyDataSetChanged follows it. A non-empty list shows the list and the delete button.
        // An empty list hides both and shows the no-pushes text with its remote style.
        pushInboxViewModel.cleverpushNotificationsList.observe(viewLifecycleOwner, {
            pushAdapter?.setPushInboxItems(it)
            pushAdapter?.notifyDataSetChanged()
            if (it.size > 0) {
                recyclerView?.visibility = View.VISIBLE
                deleteAllButton?.visibility = View.VISIBLE
                deleteAllButton?.text = pushInboxViewModel.getClearAllText()
                inboxEmptyTextView?.visibility = View.GONE
            } else {
                recyclerView?.visibility = View.GONE
                deleteAllButton?.visibility = View.GONE
                inboxEmptyTextView?.visibility = View.VISIBLE
                inboxEmptyTextView?.text = pushInboxViewModel.getNoPushesText()
                ConfigUtils.setFirebaseItemStyle(
                    inboxEmptyTextView,
                    pushInboxViewModel.getNoPushesRemoteConfigStyle()
                )
            }
        })
        // The emitted values are View visibility constants and are passed straight to the progress
        // bar.
        pushInboxViewModel.loadingStatus.observe(viewLifecycleOwner, {
            setLoaderVisibility(it)
        })
    }

    private fun setLoaderVisibility(visibilityState: Int) {
        progressBar?.visibility = visibilityState
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Delete-all is passed to the view model together with the context.
            R.id.push_inbox_delete_all_btn -> pushInboxViewModel.clearAllMessages(requireContext())
            R.id.push_back_arrow -> naActivity().goBack()
        }
    }

    override fun onPushItemClicked(pushItem: PushInboxItem?) {
        if (pushItem != null) {
            // The click is reported before any checks, so it is recorded even when an empty item
            // url stops the article from opening below.
            pushInboxViewModel.doPushMessageClick(requireContext(), pushItem.id)
            val pushItemCustomData = pushItem.customData
            var isPaywall = false
            // Only the exact string "true" marks a paywall. "TRUE", another value or a missing key
            // leaves isPaywall false.
            if (pushItemCustomData != null && pushItemCustomData.containsKey("isPremium")) {
                isPaywall = pushItemCustomData["isPremium"] == "true"
            }
            var shareUrl = pushItem.url
            if (pushItemCustomData != null && pushItemCustomData.containsKey("shareUrl")) {
                // A null "shareUrl" value keeps the item url; a non-null value replaces it.
                pushItemCustomData.get("shareUrl")?.let { shareUrl = it }
            }
            var imageUrl = pushItem.imageUrl
            // Unlike shareUrl, a present "mediaUrl" key always replaces the image url; a null
            // value becomes an empty string instead of keeping the item's image.
            if (pushItemCustomData != null && pushItemCustomData.containsKey("mediaUrl")) {
                imageUrl = pushItemCustomData["mediaUrl"] ?: ""
            }

            // The link always comes from the item url. shareUrl may differ from it after the
            // override above.
            val linkUrl = pushItem.url

            if (linkUrl.isEmpty()) {
                return
            }
            // Refinement runs only after the empty-link check has passed.
            shareUrl = PushUtils.refineShareUrl(shareUrl)

            val articleCard = ArticleCard(imageUrl, pushItem.title, linkUrl, isPaywall, shareUrl, "")

            openArticleCardWithIntent(articleCard)
        }
    }

    /**
     * Opens the article in MainActivity under the OPEN_ARTICLE_SEPARATELY action, with the card
     * carried as the "articleCard" extra.
     */
    private fun openArticleCardWithIntent(articleCard: ArticleCard) {
        val intent = Intent(context, MainActivity::class.java)
        intent.action = PushInboxViewModel.OPEN_ARTICLE_SEPARATELY
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("articleCard", articleCard)
        // The intent's data is set to the intent's own URI form, taken from the intent as built so
        // far.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        requireContext().startActivity(intent)
    }
}
