/*
 * Shows one news section as a pull-to-refresh list of teaser cells, or as a web view when the
 * section's model holds a cell with an HTML URL. Everything is driven by the argument bundle:
 * title, id and url as strings, several flags stored as "true"/"false" strings, and the
 * opened-separately flag as a real boolean. A RessortPresenter is built in onCreate from
 * activity-scoped and fragment-scoped view models and calls back through the RessortView methods
 * here (draw, progress, refresh spinner, nav-bar config). It is attached in onStart after a delay
 * only for separately opened instances; otherwise attachPresenter or reload must be called from
 * outside, and onDestroyView detaches it. Taps on headline or button cells open a
 * SingleRessortFragment, and taps on article cells open the article pager.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressort

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleRessortView
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment
import de.fenrevia.funke_newsapp.presentation.page.configurations.VerticalSpaceItemDecoration
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortViewModel
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEvent
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.BoxHeadlineViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.ComponentButtonViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

import timber.log.Timber

/**
 * Acts as the presenter's RessortView, as the pull-to-refresh listener, and as the single click
 * listener for both the adapter's cells and the back button, so onClick tells them apart by view
 * id, identity and tag.
 */
open class RessortFragment : BaseFragment(), RessortView, OnRefreshListener, View.OnClickListener {
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressLayout: RelativeLayout
    /**
     * Created in onCreateView, so it is null before the view exists; every use goes through ?. and
     * an early setArguments simply skips the list reset.
     */
    private var mAdapter: TeaserAdapter? = null
    /**
     * Created in onCreate; until then the public attach, reload and refresh calls do nothing.
     */
    private var presenter: RessortPresenter? = null
    /**
     * Assigned only when the inflated layout contains the navigation bar; the later casts to
     * ImageButton rely on the layout's view type.
     */
    private lateinit var backButton: View
    private var webView: WebView? = null
    private var navigationBar: View? = null
    private var actionBarToolbar: Toolbar? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val provider = ViewModelProvider(requireActivity())
        // The id is read once here for the presenter; a later setArguments does not change it and
        // reaches the section only through RessortViewModel.setConfig.
        val ressortId = if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_ID) else ""
        val mainViewModel = provider.get(MainViewModel::class.java)
        val ressortPagerViewModel = provider.get(RessortPagerViewModel::class.java)
        // Scoped to this fragment, so this instance is the same one that ViewModelProvider(this)
        // returns in setArguments, onClick, load and onDestroyView.
        val ressortViewModel = ViewModelProviders.of(this).get(RessortViewModel::class.java)
        val sharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule
        // isRessortOpenedSeparately is evaluated now, from the arguments present at creation.
        presenter = RessortPresenter(
            mainViewModel,
            ressortPagerViewModel,
            ressortViewModel,
            sharedPreferencesModule,
            ressortId,
            isRessortOpenedSeparately
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ressort, container, false)
        navigationBar = view.findViewById(R.id.appnavigationbar)
        // Starts hidden; setNavigationBarVisibility shows it later, and only when the url argument
        // is non-empty.
        navigationBar?.setVisibility(View.GONE)
        if (navigationBar != null) {
            backButton = navigationBar!!.findViewById(R.id.backButton)
            actionBarToolbar = navigationBar!!.findViewById(R.id.actionbarToolbar)
        }
        // Also set again in onResume, because onPause clears the listener.
        backButton.setOnClickListener(this)
        refreshLayout = view.findViewById(R.id.ressort_refresh)
        recyclerView = view.findViewById(R.id.ressort_recyclerview)
        progressLayout = view.findViewById(R.id.progress_layout)
        webView = view.findViewById(R.id.web_view)


        val progressBar = progressLayout.findViewById<ProgressBar>(R.id.progressbar)
        val items = ArrayList<BaseModel>()
        // Starts empty, and the fragment is passed as the cells' click listener, which is why
        // article and headline taps arrive in onClick; draw fills in the real items.
        mAdapter = TeaserAdapter(items, requireContext(), this)
        // Computed before the first bind; onArticleFontSizeChange repeats it and then rebinds
        // every cell.
        mAdapter!!.recalculateArticleFontSizeFactor()
        initList()
        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary)

        if (FlavorConfigurator.configuration().ressortPageBackButtonTintWhite()) {

            (backButton as ImageButton)
                .setColorFilter(
                    resources.getColor(R.color.white), PorterDuff.Mode.SRC_IN
                )

        }

        // Bound to viewLifecycleOwner, so the observer ends with the view rather than with the
        // fragment.
        BookmarkEventListener.syncBookmarkForItem().observe(viewLifecycleOwner, object : Observer<BookmarkEvent> {
            override fun onChanged(event: BookmarkEvent) {
                // && binds tighter than ||, so the cell is refreshed when its holder is off
                // screen, when the event comes from the bookmark screen, or when this is not a
                // separate instance and the teaser is not a carousel one. Example: visible holder,
                // not from bookmarks, non-separate fragment, carousel teaser gives false || false
                // || (true && false), so no update.
                if (!event.isViewHolderVisible || event.isFromBookmarkFragment
                    || !isRessortOpenedSeparately && !event.isCarouselTeaser
                ) {
                    mAdapter?.updateBookmarkStatus(event.articleId)
                }
            }
        })

        return view
    }

    private fun setupNavBarVisibility() {

        // A non-empty url argument is the only thing that decides whether the bar is shown; the
        // title is taken from the title argument.
        setNavigationBarVisibility(
            arguments?.getString(RESSORT_BUNDLE_TITLE),
            !arguments?.getString(RESSORT_BUNDLE_URL).isNullOrEmpty()
        )
    }

    /**
     * Runs before the fragment is added, as in newInstance and onClick. At that point there is no
     * FragmentManager, so ViewModelProvider(this) throws and the catch only logs it; the arguments
     * are stored anyway by super. On an attached fragment it resets the list, pushes the new
     * config and reloads.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        try {
            // Clears the old section's cells so they are not shown while the new data loads.
            mAdapter?.setData(ArrayList())
            setNavigationBarVisibility(
                arguments?.getString(RESSORT_BUNDLE_TITLE),
                !arguments?.getString(RESSORT_BUNDLE_URL).isNullOrEmpty()
            )
            val ressortViewModel = ViewModelProvider(this).get(RessortViewModel::class.java)
            ressortViewModel.setConfig(
                arguments?.getString(RESSORT_BUNDLE_TITLE),
                arguments?.getString(RESSORT_BUNDLE_ID),
                ressortOverrideLabel,
                ressortShowHeaderFooter,
                ressortStartPage
            )
            // Turns the refresh spinner on and asks the view model to reload; the new data reaches
            // draw through the presenter.
            load()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }


    /**
     * Removes the observers registered with the fragment itself as owner before detaching the
     * presenter, so no update arrives for a destroyed view.
     */
    override fun onDestroyView() {
        val model = ViewModelProvider(this).get(RessortViewModel::class.java)
        val mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        model.ressortModelLiveData.removeObservers(this)
        mainViewModel.refreshPageActionLiveData.removeObservers(this)
        Timber.d("onDestroyView() %s", this)

        detachPresenter()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        if (isRessortOpenedSeparately) {
            // Only separately opened instances attach themselves; the 500 ms delay is posted on
            // the main looper, because onStart runs there.
            attachPresenterWithDelay()
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("RessortFragment")
        backButton.setOnClickListener(this)
    }

    override fun onPause() {
        backButton.setOnClickListener(null)
        super.onPause()
    }

    override fun onRefresh() {
        drawRefreshLayout(true)
        presenter?.reloadFromCloud()
    }

    /**
     * Headline and button cells carry their view holder as the tag, the selection cell carries a
     * String title, and any other view is taken to be an article cell whose tag is an Int.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.boxHeadline || view.id == R.id.componentButton) {
            val tag = view.getTag()
            val bundle = createBundleFromViewTag(tag)
            // Flags are written as strings because the getters below read them with parseBoolean,
            // while opened-separately is a boolean because isRessortOpenedSeparately reads it with
            // getBoolean.
            bundle.putString(RESSORT_SHOW_HEADER_FOOTER, false.toString())
            // Any non-empty url turns the nav bar on in setNavigationBarVisibility, so this
            // literal only has to be non-empty.
            bundle.putString(RESSORT_BUNDLE_URL, "showNavBar")
            bundle.putString(RESSORTS_FOR_START_PAGE, false.toString())
            bundle.putBoolean(RESSORT_BUNDLE_OPENED_SEPARATELY, true)

            trackMoreButtonClickIfPossible(
                bundle.getString(RESSORT_BUNDLE_ID),
                bundle.getString(RESSORT_BUNDLE_TITLE)
            )

            val ressortFragment = SingleRessortFragment()
            // The new fragment is not attached yet, so its setArguments stores the bundle and its
            // view-model reload fails inside that method's catch.
            ressortFragment.setArguments(bundle)
            naActivity().openFragmentBottomInBottomOut(ressortFragment)
        } else if (view == backButton) {

            naActivity().goBack()

        } else if (view.id == R.id.holder_ressort_selection) {
            // A tag that is not a String throws ClassCastException here.
            val title = view.tag as String
            val args = Bundle()
            args.putString(RESSORT_BUNDLE_TITLE, title)
            val configRessortFragment: Fragment = ConfigurationRessortFragment()
            configRessortFragment.setArguments(args)
            naActivity().openFragmentBottomInBottomOut(configRessortFragment)
        } else {
            // A sub-section position is the tag minus one, while a top-level section uses the tag
            // as is. Example: tag 3 gives position 2 in the current sub-section or position 3 in
            // the main section. Nothing opens if the presenter returns no list.
            val articleId = view.getTag() as Int
            val ressortViewModel = ViewModelProvider(this).get(RessortViewModel::class.java)
            val currentSubRessort = ressortViewModel.currentSubId
            if (currentSubRessort != null) {
                val ressortsList = presenter?.createRessortsList()
                if (ressortsList != null) {
                    val ressortId = currentSubRessort.id
                    val articlePosition = articleId - 1
                    val isPaywallDisabled = ressortViewModel.isPaywallDisabled
                    openArticle(
                        ressortId,
                        articlePosition,
                        ressortsList,
                        isPaywallDisabled
                    )
                }
            } else {
                val ressortsList = presenter?.createRessortsList()
                if (ressortsList != null) {
                    val ressortId = ressortViewModel.ressortId
                    val articlePosition = articleId
                    val isPaywallDisabled = ressortViewModel.isPaywallDisabled
                    openArticle(
                        ressortId,
                        articlePosition,
                        ressortsList,
                        isPaywallDisabled
                    )
                }
            }
        }
    }

    /**
     * Both holder types give a title and a section path, and the path goes under the id key; any
     * other tag yields an empty bundle.
     */
    private fun createBundleFromViewTag(viewTag: Any): Bundle {
        val bundle = Bundle()
        if (viewTag is ComponentButtonViewHolder) {
            bundle.putString(RESSORT_BUNDLE_TITLE, viewTag.getTitle())
            bundle.putString(RESSORT_BUNDLE_ID, viewTag.getRessortPath())
        } else if (viewTag is BoxHeadlineViewHolder) {
            bundle.putString(RESSORT_BUNDLE_TITLE, viewTag.getTitle())
            bundle.putString(RESSORT_BUNDLE_ID, viewTag.getRessortPath())
        }
        return bundle
    }

    /**
     * Tracks the click only when both id and title are non-empty and the data module and tracking
     * repository are present.
     */
    private fun trackMoreButtonClickIfPossible(id: String?, title: String?) {
        val dataModule = App.getComponent().dataModule
        if (dataModule != null && dataModule.trackingRepository != null) {
            if (!id.isNullOrEmpty() && !title.isNullOrEmpty()) {
                dataModule.trackingRepository.trackMoreButtonClickOfRessort(id, title)
            }
        }
    }


    override fun drawRefreshLayout(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    override fun draw(model: RessortModel) {

        // The first CellModel with a non-null htmlUrl switches the whole page to web mode; the
        // predicate makes the cast succeed whenever something is found.
        val webViewModel =
            model.baseModels.firstOrNull { baseModel -> baseModel is CellModel && baseModel.htmlUrl != null } as CellModel?
        if (null != webViewModel) {
            webView?.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
            webView?.let {
                it.webViewClient = WebViewClient()
                // htmlUrl serves as the base URL, so relative links in htmlContent resolve against
                // it; the history URL is null.
                it.loadDataWithBaseURL(
                    webViewModel.htmlUrl,
                    webViewModel.htmlContent,
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        } else {
            webView?.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            // In list mode the model's items replace the adapter's data as they are.
            mAdapter?.setData(model.baseModels)

            // The spinner is only on during a user refresh or load(), so only then does the
            // activity-wide MainViewModel get the received-data state; postValue delivers it on
            // the main thread later.
            if (refreshLayout.isRefreshing) {
                ViewModelProvider(requireActivity()).get(MainViewModel::class.java).refreshPageActionLiveData.postValue(
                    MainViewModel.receivedDataStatePage
                )
            }
            // Only the list branch hides the progress overlay; web mode leaves it as it was.
            hideProgress()
        }
    }

    override fun hideProgress() {
        progressLayout.visibility = View.GONE
    }

    override fun showProgress() {
        progressLayout.visibility = View.VISIBLE
    }

    override fun setRessortMark(isRessortMarkActive: Boolean) {
        mAdapter?.setRessortMarks(isRessortMarkActive)
    }

    override fun onArticleFontSizeChange() {
        mAdapter?.recalculateArticleFontSizeFactor()
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Sets the bar's visibility and title from the arguments, then colours the toolbar background,
     * the title and the back icon from the config. Each colour is applied only when its string is
     * non-empty.
     */
    override fun onRessortConfigAvailable(ressortConfig: FirebaseStyleRessortView) {
        val resortTitle: TextView? = navigationBar?.findViewById(R.id.actionbar_title)
        setupNavBarVisibility()
        if (null != resortTitle) {
            if (FlavorConfigurator.configuration().resortScreenNavBarTitleUseBigText()) {
                resortTitle.typeface = Typeface.createFromAsset(
                    requireContext().assets,
                    "fonts/moriston_personal_medium.otf"
                )
                // TextView.textSize is in sp, so this sets 12sp along with the asset font.
                resortTitle.textSize = 12f
            }
        }
        if (null != ressortConfig.toolbarNavBar) {
            val navView = ressortConfig.toolbarNavBar
            val bgColor: String? = navView!!.backgroundColor
            if (!bgColor.isNullOrEmpty()) actionBarToolbar?.setBackgroundColor(LayoutUtils.parseColor(bgColor))
            val textColor = navView.textColor
            if (null != resortTitle && !textColor.isNullOrEmpty()) resortTitle.setTextColor(
                LayoutUtils.parseColor(
                    textColor
                )
            )
            val backTint = navView.iconTintColor
            if (!backTint.isNullOrEmpty()) (backButton as ImageButton)
                .setColorFilter(LayoutUtils.parseColor(backTint), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Without arguments, both this flag and the header/footer flag are false.
     */
    override fun areRessortsForStartPage(): Boolean {
        return arguments != null && ressortStartPage
    }

    override fun getRessortHeaderFooterVisibility(): Boolean {
        return arguments != null && ressortShowHeaderFooter
    }

    override fun getRessortTitle(): String? {
        return if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_TITLE) else ""
    }

    override fun getRessortBundleId(): String? {
        return if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_ID) else ""
    }

    override fun getBundleTitle(): String? {
        return if (arguments != null) requireArguments().getString(RESSORT_BUNDLE_TITLE) else ""
    }

    override fun setConfigOnAdapter(ressortCellConfig: ConfigurationManager.RessortCellConfig) {
        mAdapter?.setConfig(ressortCellConfig)
    }

    /**
     * parseBoolean is true only for "true" in any case; a missing key gives null, which parses as
     * false.
     */
    private val ressortOverrideLabel: Boolean
        get() = java.lang.Boolean.parseBoolean(
            if (arguments != null) requireArguments().getString(
                RESSORT_OVERRIDE_LABEL
            ) else "false"
        )

    // The stored flag is read but header and footer are always reported as hidden.
    private val ressortShowHeaderFooter: Boolean
        get() {
            var showHeaderFooter: String? = false.toString()
            if (arguments != null) showHeaderFooter = requireArguments().getString(RESSORT_SHOW_HEADER_FOOTER)
            return false
        }

    private val ressortStartPage: Boolean
        get() = java.lang.Boolean.parseBoolean(
            if (arguments != null) requireArguments().getString(
                RESSORTS_FOR_START_PAGE
            ) else "false"
        )

    private fun initList() {
        // Puts a fixed vertical gap of 24 between items.
        val itemDecoration = VerticalSpaceItemDecoration(24)
        recyclerView.setHasFixedSize(false)
        // Keeps up to 20 off-screen item views bound, so scrolling back to them needs no rebind.
        recyclerView.setItemViewCacheSize(20)
        recyclerView.setDrawingCacheEnabled(true)
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(mAdapter)
        refreshLayout.setOnRefreshListener(this)
    }

    /**
     * The title text is set even when the bar is hidden, so it is already correct when a later
     * call shows the bar.
     */
    private fun setNavigationBarVisibility(ressortTitle: String?, flag: Boolean) {
        navigationBar?.setVisibility(if (flag) View.VISIBLE else View.GONE)
        val resortTitle: TextView? = navigationBar?.findViewById(R.id.actionbar_title)
        resortTitle?.text = ressortTitle
    }

    private fun load() {
        drawRefreshLayout(true)
        ViewModelProvider(this).get(RessortViewModel::class.java).reload()
    }

    private fun openArticle(
        ressortId: String,
        articlePosition: Int,
        ressortList: List<Ressort>,
        isPaywallDisabled: Boolean
    ) {
        // While the fragment is detached, activity is null and nothing opens; a non-null activity
        // must be a BaseActivity.
        val main = activity as BaseActivity?
        main?.openArticlePagerFragment(
            ressortId,
            articlePosition,
            ressortList,
            isPaywallDisabled
        )
    }

    /**
     * Hands this fragment to the presenter as its view; what gets loaded on attach is up to the
     * presenter.
     */
    fun attachPresenter() {
        presenter?.attach(this)
    }

    fun detachPresenter() {
        presenter?.detach()
    }

    /**
     * Reloads only when the presenter reports it has a lifecycle owner; otherwise the call is
     * ignored.
     */
    fun reloadIfPossible() {
        if (presenter?.hasLifecycleOwner() == true) {
            presenter?.reloadFromCloud()
        }
    }

    /**
     * Same guard as reloadIfPossible: observers are set up only once the presenter reports a
     * lifecycle owner.
     */
    fun initLiveDataObservers() {
        if (presenter?.hasLifecycleOwner() == true) {
            presenter?.initLiveDataObservers()
        }
    }

    private fun attachPresenterWithDelay() {
        Handler().postDelayed({ attachPresenter() }, 500)
    }

    /**
     * Reloading here only means attaching the presenter.
     */
    fun reload() {
        attachPresenter()
    }

    /**
     * True only when the key is present and holds true; newInstance never sets it, so only
     * fragments opened through onClick count as separate.
     */
    private val isRessortOpenedSeparately: Boolean
        get() {
            val bundle = arguments
            return bundle != null && bundle.containsKey(RESSORT_BUNDLE_OPENED_SEPARATELY)
                    && bundle.getBoolean(RESSORT_BUNDLE_OPENED_SEPARATELY)
        }

    companion object {
        const val RESSORTS_REFRESH_INTERVAL_MINUTES = 15
        const val RESSORT_BUNDLE_TITLE = "title"
        const val RESSORT_BUNDLE_ID = "id"
        const val RESSORT_BUNDLE_URL = "url"
        const val RESSORT_SHOW_HEADER_FOOTER = "showHeaderFooters"
        const val RESSORT_OVERRIDE_LABEL = "override_label"
        const val RESSORT_BUNDLE_OPENED_SEPARATELY = "openedSeparately"


        const val RESSORTS_FOR_START_PAGE = "showRessortsForStartPage"

        /**
         * Builds the bundle that the getters above parse. Booleans are stored as "true"/"false"
         * strings (the appended "" changes nothing), and opened-separately is left out, so the
         * instance attaches only when attachPresenter or reload is called from outside.
         */
        fun newInstance(
            ressortTitle: String?,
            ressortUrl: String?,
            ressortId: String?,
            overrideLabel: Boolean,
            showHeaderFooter: Boolean,
            showRessortsForStartPage: Boolean
        ): RessortFragment {

            val args = Bundle()
            args.putString(RESSORT_BUNDLE_TITLE, ressortTitle)
            args.putString(RESSORT_BUNDLE_ID, ressortId)
            args.putString(RESSORT_SHOW_HEADER_FOOTER, showHeaderFooter.toString() + "")
            args.putString(RESSORTS_FOR_START_PAGE, showRessortsForStartPage.toString() + "")
            args.putString(RESSORT_BUNDLE_URL, ressortUrl)
            args.putString(RESSORT_OVERRIDE_LABEL, overrideLabel.toString() + "")

            val fragment: RessortFragment = RessortFragment()
            fragment.setArguments(args)

            return fragment
        }
    }
}
