/*
 * Builds the article pager's page list and has the view draw it. The pages come from one of four
 * sources: the constructor's ressorts, a search result, the bookmarks or read-articles lists, or a
 * single push notification. The user-state fields (subscription, trial, app abo, paywall switch)
 * decide at build time whether premium cards are locked, so they must be set before
 * handleUserLoggedIn or handleUserNotLoggedIn triggers the draw. Page-change callbacks keep
 * articlePosition current; click handlers and every non-push view model use it. The
 * resortPagersList field caches built pages until refreshContent clears it.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarkService;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesPresenter;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesService;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchHelper;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ArticlePagerPresenter implements Presenter<ArticlePagerView>, ArticlePagerViewGroup.OnPageChangeListener {

    /**
     * Used for user payment and trial status and for share tracking; attach and
     * onPageScrollStateChanged fetch a repository from App's component instead.
     */
    private final TrackingRepository trackingRepository;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final String ressortId;
    private final List<Ressort> ressorts;
    private final boolean isSearch;
    private final BookmarkService bookmarkService;
    private final CompositeDisposable compositeDisposable;
    private final boolean isPaywallDisabled;

    private PushNotificationData pushNotificationData;
    private User user;
    public boolean isSpinnerActive;
    private ArticlePagerView view;
    /**
     * Cache of the last list built by createResortPager; null means the next build recomputes the
     * pages and their premium locks.
     */
    private List<ResortPager> resortPagersList;

    /**
     * Zero-based index of the current page: it starts from the constructor value and
     * onPageSelected updates it.
     */
    private int articlePosition;

    /**
     * Defaults to true, so premium cards stay locked until handleUserLoggedIn reports an active
     * trial.
     */
    boolean isTrialExpired = true;
    private int daysUntilTrialEnd = 0;
    boolean isUserLoggedIn = false;
    boolean isUserSubscribed = false;
    boolean userHasAppAbo = false;
    /**
     * Set to 1 for a subscriber or an app abo and to 0 otherwise; this class only writes it.
     */
    int userStatusTrackingCookieValue;

    FirebaseConfigArticleFont firebaseConfigArticleFont;

    public ArticlePagerPresenter(TrackingRepository trackingRepository, SharedPreferencesModule sharedPreferencesModule, String ressortId, int articlePosition, PushNotificationData pushNotificationData, List<Ressort> ressorts, boolean isSearch, boolean isPaywallDisabled) {
        this.isSearch = isSearch;
        this.bookmarkService = new BookmarkService();
        this.compositeDisposable = new CompositeDisposable();
        this.trackingRepository = trackingRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.ressortId = ressortId;
        this.articlePosition = articlePosition;
        this.pushNotificationData = pushNotificationData;
        // A null list becomes empty, so the size checks and loops in the builders run and simply
        // yield no pages.
        this.ressorts = ressorts == null ? new LinkedList<Ressort>() : ressorts;
        this.isPaywallDisabled = isPaywallDisabled;
    }

    @Override
    public void attach(ArticlePagerView view) {
        this.view = view;
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Artikelpager");
        // Must follow the view assignment, because maybeShowToolTip calls view.showToolTip.
        maybeShowToolTip();
    }

    @Override
    public void detach() {
        // Nulling the view makes a late search callback skip drawing.
        compositeDisposable.dispose();
        view = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (view != null) {
            // Converts the zero-based position to a one-based counter, e.g. position 0 shows 1;
            // this runs on every scroll frame.
            view.updateArticleCounter(position + 1);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the new index so the later share and font clicks and redraws target this page;
        // the view then re-queries its bookmark state.
        articlePosition = position;
        view.reloadBookmarkStatus();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // SETTLING is entered once the finger lifts and the pager animates to its target, so this
        // counts one event per completed swipe, not per drag frame.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            Bundle bundle = new Bundle();
            bundle.putString("swipe", "articlePager");
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "swipe", bundle);
        }
    }

    @Override
    public void onClick(final Clickable clickable) {
        switch (clickable.id) {
            case R.id.back_click_area:
                view.close();
                break;
            case R.id.share_click_area:
                view.shareArticleUrl(articlePosition);
                break;
            case R.id.font_change_click_area:
                view.changeFontForArticle(articlePosition);
                break;
            case R.id.btn_bookmark_article:
                view.bookmarkArticle();
                break;
            case R.id.tooltip_close:
                // Written synchronously so that maybeShowToolTip on the next attach already reads
                // the hidden flag.
                sharedPreferencesModule.putBooleanSynchronously("HIDE_TOOLTIP_IN_ARTICLE_PAGER", true);
                view.closeTooltip();
                break;
        }
    }


    /**
     * Toggles the bookmark: a bookmarked card is removed; otherwise it is added if
     * BookmarksPresenter reports capacity, else the max-size message is shown. Both successful
     * branches tell the view with showMessage true and post the change on BookmarkEventListener,
     * whose second argument carries the new added state.
     */
    public void handleBookmarkAction(ArticleCard articleCard, String ressortId) {
        if (bookmarkService.isBookmarked(articleCard.articleId, articleCard.articleUrl)) {
            bookmarkService.removeArticle(articleCard.articleId);
            view.onBookmarkStatusChanged(false, true);
            BookmarkEventListener.INSTANCE.postBookmarkChange(null, false, articleCard.articleId, false, false,false);
        } else {
            if (BookmarksPresenter.Companion.canAddBookMarks()) {
                bookmarkService.addArticle(ressortId, articleCard);
                view.onBookmarkStatusChanged(true, true);
                BookmarkEventListener.INSTANCE.postBookmarkChange(null, true, articleCard.articleId, false, false,false);
            } else {
                view.onBookmarkMaxSizeReachedError(BookmarksPresenter.Companion.getMaxItemReachedMessage());
            }
        }
    }

    /**
     * Refreshes the bookmark state of the given article in the view
     */
    public void reloadBookmarkStatus(String articleId, String articleUrl) {
        if (view != null) {
            // Passes showMessage false, so a page change refreshes the icon silently, unlike a
            // user toggle.
            view.onBookmarkStatusChanged(bookmarkService.isBookmarked(articleId, articleUrl), false);
        }

    }


    void setSpinnerActive(boolean spinnerActive) {
        this.isSpinnerActive = spinnerActive;
    }

    /**
     * Only a true status sets the cookie value and tracks "abo"; false leaves the earlier values
     * unchanged.
     */
    void setUserAppAboStatus(boolean status) {
        this.userHasAppAbo = status;
        if (this.userHasAppAbo) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("abo");
        }
    }

    /**
     * Stores the user state first, because the draw that follows reads isUserSubscribed and
     * isTrialExpired while building locks. Tracking afterwards reports "pass" for a subscriber;
     * for a non-subscriber it reports trial days (taken from setTrialDaysLeft, which must come
     * first) while the trial runs, else "free".
     */
    void handleUserLoggedIn(User user, boolean isTrialExpired) {

        this.user = user;
        this.isUserLoggedIn = true;
        this.isUserSubscribed = user.isSubscribed;
        this.isTrialExpired = isTrialExpired;

        if (isPagerOpenedForPushHandling()) {
            createResortPagerForPushAndLoad();
        } else {
            getRessort();
        }

        if (isUserSubscribed) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("pass");
        } else {
            if (!isTrialExpired) {
                userStatusTrackingCookieValue = 0;
                trackingRepository.trackUserTrialStatus(this.daysUntilTrialEnd);
            } else {
                userStatusTrackingCookieValue = 0;
                trackingRepository.trackUserPaymentStatus("free");
            }
        }

    }

    /**
     * Leaves isTrialExpired and userHasAppAbo at their earlier values, so an app abo still unlocks
     * premium cards here.
     */
    void handleUserNotLoggedIn() {
        this.isUserLoggedIn = false;
        this.isUserSubscribed = false;
        if (isPagerOpenedForPushHandling()) {
            createResortPagerForPushAndLoad();
        } else {
            getRessort();
        }
    }

    /**
     * Show toolTip in articlePager only when:
     * - pager is not opened for a push notification
     * - user has not already closed the tooltip
     */
    private void maybeShowToolTip() {
        final boolean isTooltipHidden = sharedPreferencesModule.getBooleanSynchronously("HIDE_TOOLTIP_IN_ARTICLE_PAGER");
        if (!isPagerOpenedForPushHandling() && !isTooltipHidden) {
            view.showToolTip();
        }
    }

    /**
     * Picks the page source: the bookmarks or read-articles ids load those lists asynchronously,
     * search mode treats ressortId as the query, and any other case uses the constructor's
     * ressorts.
     */
    void getRessort() {


        if (ressortId != null && ressortId.equals(BookmarkService.bookmarksRessortId)) {
            final BookmarksPresenter bookmarksPresenter = new BookmarksPresenter();
            // The callback wraps the loaded cards in one synthetic Ressort carrying the bookmarks
            // id and empty strings.
            bookmarksPresenter.attach((articleCards) -> {
                handleBookmarksRessort(new Ressort(BookmarkService.bookmarksRessortId, "",
                        "", "", articleCards, isPaywallDisabled, "",""));
            });
            bookmarksPresenter.fetchBookmarks();
        } else if (ressortId != null && ressortId.equals(ReadArticlesService.readArticlesRessortId)) {
            final ReadArticlesPresenter readArticlesPresenter = new ReadArticlesPresenter();
            readArticlesPresenter.attach(articleCards -> handleBookmarksRessort(new Ressort(ReadArticlesService.readArticlesRessortId, "",
                    "", "", articleCards, isPaywallDisabled, "","")));
            readArticlesPresenter.fetchReadArticles();
        } else if (isSearch) {
            try {
                // URLEncoder uses form encoding, e.g. "a b" becomes "a+b". A null ressortId throws
                // here and the catch below swallows it, so nothing is drawn.
                final String encodedRessortId = URLEncoder.encode(ressortId, "UTF-8");
                SearchHelper searchHelper = new SearchHelper();
                searchHelper.search(encodedRessortId, rootRessort -> {
                    // A null search result, or a pager left meanwhile, draws nothing; the next
                    // attach searches again.
                    if (rootRessort != null && view != null) {
                        handleSearchRessort(rootRessort);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handleRessort();
        }

    }

    private void handleSearchRessort(RootRessort rootRessort) {
        // All ressorts of the search root are passed; only the first one is used when the ressorts
        // block is disabled.
        List<ResortPager> resortPagers = createResortPager(rootRessort.ressorts, false);
        ArticlePagerViewModel viewModel = new ArticlePagerViewModel(resortPagers, articlePosition);
        view.draw(viewModel);
    }

    void handleRessort() {
        // This draws only once. Later calls are skipped until refreshContent drops the list.
        if (resortPagersList == null) {
            // Also sets resortPagersList as a side effect, which is what makes later calls skip.
            List<ResortPager> resortPagers = createResortPager(ressorts, false);
            ArticlePagerViewModel viewModel = new ArticlePagerViewModel(resortPagers, articlePosition);
            view.draw(viewModel);
        }
    }

    void refreshContent() {
        // Dropping the cached resortPagersList makes the next draw (handleUserLoggedIn or
        // handleUserNotLoggedIn) recompute premium locking from the current user state.
        resortPagersList = null;
    }

    private void handleBookmarksRessort(Ressort ressort) {
        // Wraps the single list in a one-element list so it goes through the same builder and
        // cache as the other sources.
        List<Ressort> ressortsList = new LinkedList<Ressort>();
        ressortsList.add(ressort);
        List<ResortPager> resortPagers = createResortPager(ressortsList, false);
        ArticlePagerViewModel viewModel = new ArticlePagerViewModel(resortPagers, articlePosition);
        view.draw(viewModel);
    }

    /**
     * Redraws the pager with the linked article turned into a paywall teaser, keeping the current
     * articlePosition.
     */
    public void showPaywallForLinkedArticle(ResortPager paywallResortPager, List<ResortPager> resortPagers) {
        // Without page data there is no article id to match, so nothing is redrawn.
        if (paywallResortPager.getResortPagerData() != null) {
            List<ResortPager> pagers;
            if (isSearch) {
                // In search mode the constructor's ressorts do not hold the results, so the cards
                // are collected from the pages on screen. The id and title come from the last page
                // that has a card, e.g. pages A(r1), B(r1) give cards [A, B] and id r1.
                List<ArticleCard> articleCards = new ArrayList<>();
                String resortId = "";
                String resortTitle = "";
                for (ResortPager resortPager : resortPagers) {
                    if (resortPager != null && resortPager.getResortPagerData() != null && resortPager.getResortPagerData().getArticleCard() != null) {
                        articleCards.add(resortPager.getResortPagerData().getArticleCard());
                        resortId = resortPager.getResortPagerData().getResortId();
                        resortTitle = resortPager.getResortPagerData().getResortTitle();
                    }
                }
                pagers = createResortPagerToShowPayWallForLinkedArticle(ressorts, articleCards, resortId, resortTitle, paywallResortPager.getResortPagerData().getArticleCard().articleId);
            } else {
                pagers = createResortPagerToShowPayWallForLinkedArticle(ressorts, null, "", "", paywallResortPager.getResortPagerData().getArticleCard().articleId);
            }
            ArticlePagerViewModel viewModel = new ArticlePagerViewModel(pagers, articlePosition);
            view.draw(viewModel);
        }
    }

    private List<ResortPager> createResortPager(List<Ressort> ressortsLinkedList, boolean refresh) {
        // Returns the cached list unless it was cleared or refresh is true; every call here passes
        // false.
        if (!(resortPagersList == null || refresh)) {
            return resortPagersList;
        }

        resortPagersList = new ArrayList<>();
        // With the ressorts block disabled only the first ressort's cards become pages; otherwise
        // all ressorts' cards are concatenated in order. For ressorts with 3 and 2 cards that
        // gives 3 pages or 5.
        if (!Util.isRessortsBlockEnabled()) {
            if (ressortsLinkedList.size() > 0) {
                Ressort ressort = ressortsLinkedList.get(0);
                createRessortPager(resortPagersList, ressort);
            }
        } else {
            for (Ressort ressort : ressortsLinkedList) {
                createRessortPager(resortPagersList, ressort);
            }
        }
        return resortPagersList;
    }

    private List<ResortPager> createResortPagerToShowPayWallForLinkedArticle(List<Ressort> ressortsLinkedList, List<ArticleCard> articleCards, String resortId, String resortTitle, String articleId) {
        // A fresh list, so neither this builder nor its helper reads or writes resortPagersList.
        List<ResortPager> resortPagers = new ArrayList<>();
        if (isSearch) {
            createRessortPagerToShowPayWallForLinkedArticle(resortPagers, articleCards, resortId, resortTitle, articleId);
        } else {
            if (!Util.isRessortsBlockEnabled()) {
                if (ressortsLinkedList.size() > 0) {
                    Ressort ressort = ressortsLinkedList.get(0);
                    createRessortPagerToShowPayWallForLinkedArticle(resortPagers, ressort.articleCards, ressort.id, ressort.title, articleId);
                }
            } else {
                for (Ressort ressort : ressortsLinkedList) {
                    createRessortPagerToShowPayWallForLinkedArticle(resortPagers, ressort.articleCards, ressort.id, ressort.title, articleId);
                }
            }
        }
        return resortPagers;
    }

    /**
     * Create ResortPager for all ArticleCards; the linked article becomes a paywall teaser
     */
    private void createRessortPagerToShowPayWallForLinkedArticle(List<ResortPager> resortPagers, List<ArticleCard> articleCards, String resortId, String resortTitle, String articleId) {
        // Emits exactly one page per card, in card order, so the page count equals the card count.
        for (ArticleCard articleCard : articleCards) {
            // The card whose id matches becomes a teaser page built from its own picture, topic
            // and title, plus whether a user is set.
            if (articleCard.id.equals(articleId)) {
                resortPagers.add(new ResortPager(new PaywallTeaserData(articleCard, resortId, articleCard.id, articleCard.pictureUrl, articleCard.topic, articleCard.title, user != null, true), null));
            } else {
                if (articleCard.isPremium) {
                    // The same rule as createRessortPager, except that isPaywallDisabled is not
                    // consulted here.
                    boolean canSeePremium = isUserSubscribed | !isTrialExpired | userHasAppAbo;
                    resortPagers.add(new ResortPager(new ResortPagerData(articleCard, resortId, resortTitle, !canSeePremium)));
                } else {
                    resortPagers.add(new ResortPager(new ResortPagerData(articleCard, resortId, resortTitle, false)));
                }
            }
        }
    }

    /**
     * Create ResortPager for all ArticleCards inside ressorts
     */
    private void createRessortPager(List<ResortPager> resortPagers, Ressort ressort) {
        for (ArticleCard articleCard : ressort.articleCards) {
            if (articleCard.isPremium) {
                // A disabled paywall unlocks every premium card; otherwise any one of
                // subscription, running trial or app abo does. For example, not subscribed, trial
                // expired and no abo gives canSeePremium false, so the page is locked.
                boolean canSeePremium = isPaywallDisabled ? true : isUserSubscribed | !isTrialExpired | userHasAppAbo;
                resortPagers.add(new ResortPager(new ResortPagerData(articleCard, ressort.id, ressort.title, !canSeePremium)));
            } else {
                resortPagers.add(new ResortPager(new ResortPagerData(articleCard, ressort.id, ressort.title, false)));
            }
        }
    }

    private void createResortPagerForPushAndLoad() {
        // A push always yields exactly one page drawn at position 0; it is not stored in
        // resortPagersList.
        List<ResortPager> resortPagersLocal = new ArrayList<>();
        //Check if user has access to premium content
        if (isUserSubscribed | !isTrialExpired | userHasAppAbo) {
            resortPagersLocal.add(new ResortPager(new ResortPagerPushData(pushNotificationData)));
        } else {
            // A premium push without a card stays a push page, which ArticleFragment locks itself.
            if (pushNotificationData.isPremium() && pushNotificationData.getArticleCard() != null) {
                // Blank ressort id and title, and the lock flag true, since the user has no
                // premium access.
                resortPagersLocal.add(new ResortPager(new ResortPagerData(pushNotificationData.getArticleCard(), "", "", true)));
            } else {
                resortPagersLocal.add(new ResortPager(new ResortPagerPushData(pushNotificationData)));
            }
        }

        ArticlePagerViewModel viewModel = new ArticlePagerViewModel(resortPagersLocal, 0);
        view.draw(viewModel);
    }

    void trackShare(String url) {
        // Tags the share as coming from an article.
        trackingRepository.trackShare(url, "artikel");
    }

    void setTrialDaysLeft(int daysUntilTrialEnd) {
        this.daysUntilTrialEnd = daysUntilTrialEnd;
    }

    protected boolean isPagerOpenedForPushHandling() {
        // Push mode depends only on whether the constructor received push data.
        return pushNotificationData != null;
    }
}
