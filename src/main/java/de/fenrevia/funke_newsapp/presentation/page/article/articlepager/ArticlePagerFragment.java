/*
 * Runs a paged article reader in which each page is an article or a paywall page for one entry of
 * a ressort list, with a header for back, share, font size, bookmark and an "n / total" counter.
 * onCreate builds an ArticlePagerPresenter from the fragment arguments: a ressort id, a start
 * position, optional push data and a JSON ressort list. The presenter calls back into this view
 * through draw, the share and bookmark methods, the tooltip methods and updateArticleCounter.
 * Header clicks reach the presenter as Clickable objects only between onResume and onPause. Remote
 * config and user state are read again on each onStart, and through refreshContent and a
 * MainViewModel signal, to set styles, sharing texts, subscription state and the trial alert.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleNavigationView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStylePagerTooltip;
import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticlePresenter;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.funke_newsapp.util.AppRate;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.SnackbarHelper;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import timber.log.Timber;

/**
 * Pager screen that shows one article or paywall page per position and a shared header (back,
 * share, font, bookmark, counter). The presenter is created in onCreate, attached in onStart and
 * detached in onStop, so view callbacks outside that window see a detached presenter.
 */
public class ArticlePagerFragment extends BaseFragment implements ArticlePagerView, View.OnClickListener {

    /**
     * Argument keys for the Bundle that onCreate and getRessorts read; RESORTS_LIST holds the
     * ressort list as a JSON array string.
     */
    public static final String RESORT_ID = "ressortId";
    public static final String SEARCH_ID = "searchId";
    public static final String ARTICLE_POSITION = "articlePosition";
    public static final String RESORTS_LIST = "resort_list";
    public static final String PAYWALL_DISABLED = "paywallDisabled";
    /**
     * Placeholders that shareUrl looks for in the configured sharing texts before it fills them
     * with the article URL and title.
     */
    private static final String SHARING_TEXT_PLACEHOLDER_URL = "[url]";
    private static final String SHARING_TEXT_PLACEHOLDER_TITLE = "[title]";
    /**
     * Shared-preferences key prefix for the trial alert flags; setIntervalAlreadyUsed adds the
     * interval and a suffix to it.
     */
    public static final String TEST_PHASE_ALERT_PREFIX = "testPhaseAlertPrefix-";
    private ArticlePagerViewGroup articleViewGroup;
    private TextView articleCounter;
    private RelativeLayout articleHeaderContainer;
    private ImageView backButton;
    private RelativeLayout backClickArea;
    private RelativeLayout shareClickArea;
    private RelativeLayout fontChangeClickArea;
    private RelativeLayout bookmarkChangeClickArea;
    private ImageView ivBookmarkArticle;
    private ViewGroup toolTipContainer;
    private ArticlePagerPresenter presenter;
    private ArticlePagerAdapter viewPagerAdapter;
    private ConfigurationManager configurationManager;
    /**
     * Sharing texts copied from the configuration in addObservers; they stay null until a
     * configuration provides them, and then shareUrl sends nothing.
     */
    private String subjectLine;
    private String shortText;
    private String shareLongText;
    private boolean useLongTextToShare;
    /**
     * Title of the page being shared, set by shareArticleUrl just before it calls shareUrl.
     */
    private String title;
    /**
     * Starts empty so that the first non-empty article id always differs from it;
     * updateArticleBookMarkSymbol uses it to skip repeated bookmark lookups for the same article.
     */
    private String currentlyDisplayedArticleId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        // Push data is present when the pager was opened from a notification; the presenter gets
        // it together with the ressort id and position.
        PushNotificationData pushNotificationData = bundle.getParcelable("pushNotificationData");
        DataModule dataModule = App.getComponent().getDataModule();

        // A missing ARTICLE_POSITION gives 0 and a missing PAYWALL_DISABLED gives false, per
        // Bundle defaults; for SEARCH_ID only the key's presence counts, not its value.
        presenter = new ArticlePagerPresenter(
                dataModule.getTrackingRepository(),
                dataModule.getSharedPreferencesModule(),
                bundle.getString(RESORT_ID), bundle.getInt(ARTICLE_POSITION),
                pushNotificationData,
                getRessorts(),
                bundle.containsKey(SEARCH_ID),
                bundle.getBoolean(PAYWALL_DISABLED)
        );

        // The view model is scoped to the activity, so this pager reacts to the same refresh
        // signal as the other screens of that activity.
        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        mainViewModel.refreshUserSettings.observe(this, refreshed -> {
            // Any exception from setting up the user is printed and dropped, so a refresh signal
            // cannot crash the observer.
            try {
                setupForCurrentUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Turns the JSON array in RESORTS_LIST into a mutable LinkedList, or returns null when the
     * arguments or the string are missing or empty.
     */
    private List<Ressort> getRessorts() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            return null;
        }

        String ressortsJson = bundle.getString(RESORTS_LIST, "");

        if (ressortsJson.isEmpty()) {
            return null;
        }

        Gson gson = new Gson();
        // Gson maps the JSON array straight onto a Ressort[]; the array is then copied into a
        // LinkedList so the presenter gets a list it can change.
        Ressort[] ressorts = gson.fromJson(ressortsJson, Ressort[].class);

        List<Ressort> ressortList = new LinkedList<>();
        Collections.addAll(ressortList, ressorts);

        return ressortList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_pager, container, false);

        // Each header view is kept in a field because the lifecycle callbacks and presenter
        // callbacks below use it after inflation.
        articleViewGroup = view.findViewById(R.id.article_viewpager);
        articleCounter = view.findViewById(R.id.article_counter);
        articleHeaderContainer = view.findViewById(R.id.article_header_container);
        backClickArea = view.findViewById(R.id.back_click_area);
        backButton = view.findViewById(R.id.backButton);
        shareClickArea = view.findViewById(R.id.share_click_area);
        fontChangeClickArea = view.findViewById(R.id.font_change_click_area);
        bookmarkChangeClickArea = view.findViewById(R.id.btn_bookmark_article);
        ivBookmarkArticle = view.findViewById(R.id.iv_bookmark_article);
        toolTipContainer = view.findViewById(R.id.pager_tooltip);
        // The font button starts hidden; showShareIconAndCounter shows it only when the font
        // config has featureEnabled set.
        fontChangeClickArea.setVisibility(View.GONE);
        setupBookmarks();
        return view;
    }

    /**
     * Shows the bookmark button only when the config holder and its config exist and
     * bookmarkSettings is enabled; with no config the layout's visibility stays as it is, and any
     * exception hides the button.
     */
    private void setupBookmarks(){
        try {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if (firebaseDataHolder != null && firebaseDataHolder.config != null) {
                FirebaseConfigBookmarkSettings bookmarkSettings = firebaseDataHolder.config.bookmarkSettings;
                if (bookmarkSettings != null && bookmarkSettings.getEnabled())
                    bookmarkChangeClickArea.setVisibility(View.VISIBLE);
                else
                    bookmarkChangeClickArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (bookmarkChangeClickArea!=null)
                bookmarkChangeClickArea.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Tints the given image with the configured back arrow colour; a missing or unparsable colour
     * string makes Color.parseColor throw, and the exception is caught, so the tint stays
     * unchanged.
     */
    private void applyBackButtonTint(ImageView imageView) {
        try {
            FirebaseStyleNavigationView navigationView = App.getFirebaseDataHolder().style.navigationView;
            if (navigationView != null) {
                String color = navigationView.backArrowColor;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.parseColor(color)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the tooltip close icon with the configured colour; a null holder or an empty colour
     * leaves the current tint.
     */
    private void applyToolTipTint(ImageView imageView) {
        try {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            String closeIconColor = null;

            if (firebaseDataHolder != null) {
                closeIconColor = firebaseDataHolder.style.tooltip.closeIconColor;
            }

            if (closeIconColor != null && !closeIconColor.isEmpty()) {
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.parseColor(closeIconColor)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onStart, after the presenter is attached, so each return to the screen picks
     * up the current subscription state, styles, spinner and font config, and sharing texts.
     */
    private void addObservers() {
        configurationManager = ConfigurationManager.getInstance();
        presenter.setUserAppAboStatus(configurationManager.isUserActiveSubscription());

        setStyles(ConfigurationManager.getArticleStylesConfig());
        setTooltipStyles(App.getFirebaseDataHolder().style.tooltip);
        presenter.setSpinnerActive(App.getFirebaseDataHolder().config.articleLoadingSpinnerConfig);
        setupFontSizeManagement(App.getFirebaseDataHolder().config.articleFontManage);
        // When the configuration holds no sharing texts, the fields keep their previous values.
        ConfigurationManager.SharingTextConfiguration sharingTextConfiguration = configurationManager.createTextConfiguration();
        if (sharingTextConfiguration.getConfigSharingTexts() != null) {
            subjectLine = sharingTextConfiguration.getConfigSharingTexts().getSubjectLine();
            shortText = sharingTextConfiguration.getConfigSharingTexts().getShortText();
            shareLongText = sharingTextConfiguration.getConfigSharingTexts().getLongText();
            useLongTextToShare = sharingTextConfiguration.getConfigSharingTexts().getShareWithLongText();
        }
        // User setup comes last because it reads configurationManager, which is assigned at the
        // start of this method.
        setupForCurrentUser();
    }

    /**
     * Tells the presenter whether a user is logged in and may open the trial alert; it returns
     * quietly when the data module or the user repository is missing.
     */
    private void setupForCurrentUser() {
        DataModule dataModule = App.getComponent().getDataModule();

        if (dataModule == null) {
            return;
        }

        UserRepository userRepository = dataModule.getUserRepository();

        if (userRepository == null) {
            return;
        }

        User currentUser = userRepository.getCurrentUser();

        if (currentUser != null) {
            // A user counts as subscribed through either the account flag (logged as a web
            // subscription) or the configuration manager's active subscription (logged as in-app);
            // these branches only log.
            if (currentUser.isSubscribed || configurationManager.isUserActiveSubscription()) {
                if (currentUser.isSubscribed && configurationManager.isUserActiveSubscription()) {
                    Timber.d("User has web & inApp subscription");
                } else if (currentUser.isSubscribed) {
                    Timber.d("User has a web subscription");
                } else {
                    Timber.d("User has inApp subscription");
                }
            }

            // The presenter gets the logged-in user whatever the subscription state; the trial
            // alert check runs only after this.
            presenter.handleUserLoggedIn(currentUser, true);
            // A running trial without any subscription gets the "days left" alert, once per
            // configured interval and user.
            if (!currentUser.isSubscribed && !configurationManager.isUserActiveSubscription() && currentUser.getDaysUntilTrialEnd() > 0)
                maybeOpenTestPhaseAlertFragment(currentUser.userId, currentUser.getDaysUntilTrialEnd());

        } else {
            // With no current user the presenter switches to its logged-out handling.
            presenter.handleUserNotLoggedIn();
        }
    }

    /**
     * Hands the font config to the presenter, where showShareIconAndCounter reads it later.
     */
    private void setupFontSizeManagement(FirebaseConfigArticleFont firebaseConfigArticleFont) {
        presenter.firebaseConfigArticleFont = firebaseConfigArticleFont;
    }

    public ArticlePagerPresenter getArticlePagerPresenter() {
        return presenter;
    }

    /**
     * Delegates to the adapter, so it may be called only after draw has created one.
     */
    public ResortPager getRessortPager(int position) {
        return viewPagerAdapter.getResortPager(position);
    }

    public ArticlePagerAdapter getAdapter() {
        return viewPagerAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter must be attached before addObservers, because that method calls presenter
        // setters right away.
        presenter.attach(this);
        addObservers();

        Timber.d("%s onStart", this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a screen view on every resume, so coming back to the pager counts again.
        TrackingUtils.trackScreenView("ArticlePagerScreen");

        // Listeners are set here and cleared in onPause, so header taps reach onClick only while
        // the fragment is resumed.
        backClickArea.setOnClickListener(this);
        shareClickArea.setOnClickListener(this);
        fontChangeClickArea.setOnClickListener(this);
        bookmarkChangeClickArea.setOnClickListener(this);

        Timber.d("%s onResume", this);
    }

    @Override
    public void onPause() {
        backClickArea.setOnClickListener(null);
        shareClickArea.setOnClickListener(null);
        fontChangeClickArea.setOnClickListener(null);
        bookmarkChangeClickArea.setOnClickListener(null);
        // Counts one article read on each pause, before the superclass runs.
        AppRate.setArticleRead();
        super.onPause();

        Timber.d("%s onPause", this);
    }

    @Override
    public void onStop() {
        // The presenter is detached before the superclass stops the fragment, ending the attached
        // window that onStart opened.
        presenter.detach();
        super.onStop();

        Timber.d("%s onStop", this);
    }

    @Override
    public void onDestroyView() {
        // The presenter lives as long as the fragment; a view created again draws its pages anew.
        presenter.refreshContent();

        Timber.d("%s onDestroyView", this);

        super.onDestroyView();
    }

    /**
     * Builds a new adapter for the view model's pages, moves to the view model's position and
     * shows the counter. With an empty or null list it returns after the adapter is set, so the
     * position and counter are not touched.
     */
    @Override
    public void draw(ArticlePagerViewModel viewModel) {
        initViewPager(viewModel);
        // The offscreen page limit comes from the build flavour's configuration, so how many
        // neighbouring pages stay built depends on the flavour.
        articleViewGroup.setOffscreenPageLimit(FlavorConfigurator.Companion.configuration().articlePagerOffscreenPageLimit());
        viewPagerAdapter.setData(viewModel.resortPagerList);

        if (viewModel.resortPagerList == null || viewModel.resortPagerList.isEmpty()) {
            return;
        }

        final int articlePosition = viewModel.articlePosition;
        // Example: articlePosition 2 in a list of 10 selects the third page, and the counter then
        // reads "3 / 10".
        articleViewGroup.setCurrentItem(articlePosition);
        viewPagerAdapter.notifyDataSetChanged();
        updateArticleCounter(articlePosition + 1);

        Timber.d("%s setCurrentItem", articlePosition);
    }

    @Override
    public void close() {
        // Closing leaves this screen by the activity's back handling; nothing happens when the
        // fragment is no longer attached.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void shareUrl(String shareUrl) {
        // Builds the share text from the long or short template, as useLongTextToShare says, and
        // sends it with the configured subject. Without a title or URL it only logs an error.
        if (title != null && shareUrl != null) {
            // The configured texts are templates; fill in a copy so they stay reusable
            if (useLongTextToShare) {
                if (shareLongText != null) {
                    String text = shareLongText;
                    if (text.contains(SHARING_TEXT_PLACEHOLDER_TITLE)) {
                        // Matcher.quoteReplacement keeps characters such as '$' or '\\' in the
                        // title literal instead of reading them as group references in the
                        // replacement.
                        text = text.replaceAll("\\[*title?]", Matcher.quoteReplacement(title));
                    }
                    if (text.contains(SHARING_TEXT_PLACEHOLDER_URL)) {
                        text = text.replaceAll("\\[*url?]", Matcher.quoteReplacement(shareUrl));
                    }
                    shareContent(subjectLine, text);
                }
            } else if (shortText != null) {
                String text = shortText;
                if (text.contains(SHARING_TEXT_PLACEHOLDER_TITLE)) {
                    text = text.replaceAll("\\[*title?]", Matcher.quoteReplacement(title));
                }
                if (text.contains(SHARING_TEXT_PLACEHOLDER_URL)) {
                    text = text.replaceAll("\\[*url?]", Matcher.quoteReplacement(shareUrl));
                }
                shareContent(subjectLine, text);
            }
        } else {
            Timber.e("Title or share Url is null. cannot share the url.");
        }
    }

    /**
     * Sends plain text through the system chooser, so the user picks the app that receives it.
     */
    private void shareContent(String subjectLine, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectLine);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(intent, getString(R.string.share_article_title)));
    }

    /**
     * Works out the title and URL for the page at position and shares them. The adapter's title is
     * the default; pushed pages take the title from the push data, and list pages take the URL
     * from the article card when a card exists.
     */
    @Override
    public void shareArticleUrl(int position) {
        if (viewPagerAdapter != null) {
            title = viewPagerAdapter.getArticleTitle(position);
            String shareUrl = null;

            Fragment fragment = viewPagerAdapter.getItem(position);

            if (fragment instanceof ArticleFragment) {
                ArticleFragment articleFragment = (ArticleFragment) fragment;
                shareUrl = articleFragment.getShareUrl();
                // For pages opened from a push there may be no card, so the fragment's own URL
                // stays and only the title is replaced.
                if (presenter.isPagerOpenedForPushHandling()) {
                    title = articleFragment.getPushedArticleTitle();
                } else {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(position);
                    if (articleCard != null) {
                        shareUrl = articleCard.shareUrl;
                    }
                }
            } else if (fragment instanceof PaywallFragment) {
                PaywallFragment paywallFragment = (PaywallFragment) fragment;
                shareUrl = paywallFragment.getShareUrl();
                if (presenter.isPagerOpenedForPushHandling()){
                    // A pushed paywall page takes both title and URL from the push data in its
                    // arguments, replacing the fragment's URL when that data exists.
                    PushNotificationData pushNotificationData = paywallFragment.getNotificationDataFromArgument();
                    if (pushNotificationData != null) {
                        title = pushNotificationData.getPushArticleTitle();
                        shareUrl = pushNotificationData.getShareUrl();
                    }
                }else {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(position);

                    if (articleCard != null) {
                        shareUrl = articleCard.shareUrl;
                    }
                }
            }

            // Only a found URL is shared and tracked; tracking gets the same normalised URL as the
            // share text.
            if (shareUrl != null) {
                shareUrl = updateShareUrl(shareUrl);
                shareUrl(shareUrl);
                presenter.trackShare(shareUrl);
            }
        }
    }

    private String updateShareUrl(String shareUrl) {
        return shareUrl != null ? ArticlePresenter.replaceArticleShareUrl(shareUrl.replace("http://", "https://")) : shareUrl;
    }

    /**
     * Takes a 1-based position for the text and passes position minus one to the bookmark icon
     * update.
     */
    @Override
    public void updateArticleCounter(int articlePosition) {
        String articleCounterText = articlePosition + " / " + viewPagerAdapter.getCount();
        articleCounter.setText(articleCounterText);
        // A hidden counter appears only after a one-second delay on a Handler on the calling
        // thread's looper; each call made while it is still hidden posts one more delayed show.
        if (articleCounter.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(() -> {
                articleCounter.setVisibility(View.VISIBLE);
            }, 1000);
        }
        updateArticleBookMarkSymbol(articlePosition-1);
    }

    /**
     * Finds the article id and URL for the current page, from the card at the given index for
     * prerendered articles, from the paywall card or its push data, or from the push page card,
     * and sets the bookmark icon from the stored state. Pages with no id or URL hide the icon.
     */
    private void updateArticleBookMarkSymbol(int position) {
        if (BookmarksPresenter.Companion.isBookMarkEnabled()) {
            if (viewPagerAdapter == null) {
                return;
            }
            int currentItem = articleViewGroup.getCurrentItem();
            ResortPager ressortPager = viewPagerAdapter.getRessortPager(currentItem);
            if (ressortPager != null) {
                ResortPagerData articlePrerender = ressortPager.getResortPagerData();
                PaywallTeaserData paywallData = ressortPager.getPaywallData();
                ResortPagerPushData resortPagerPushData = ressortPager.getResortPagerPushData();
                String articleId = null;
                String articleUrl = null;
                if (articlePrerender != null) {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(position);
                    if (articleCard != null) {
                        articleId = articleCard.articleId;
                        articleUrl = articleCard.articleUrl;
                    }
                } else if (paywallData != null) {
                    if (paywallData.articleCard != null && paywallData.articleCard.articleId != null) {
                        articleId = paywallData.articleCard.articleId;
                        articleUrl = paywallData.articleCard.articleUrl;
                    } else if (ressortPager.getPushNotificationData() != null && ressortPager.getPushNotificationData().getArticleCard() != null) {
                        articleId = ressortPager.getPushNotificationData().getArticleCard().articleId;
                        articleUrl = ressortPager.getPushNotificationData().getArticleCard().articleUrl;
                    }
                } else if (resortPagerPushData != null && resortPagerPushData.articleCard != null) {
                    articleId = resortPagerPushData.articleCard.articleId;
                    articleUrl = resortPagerPushData.articleCard.articleUrl;
                }
                if (articleId != null && articleUrl != null) {
                    // The lookup runs only when the id is new, so paging back and forth over the
                    // same article does not query the bookmark state again.
                    if (!articleId.isEmpty() && !currentlyDisplayedArticleId.equals(articleId)) {
                        ivBookmarkArticle.setVisibility(View.VISIBLE);
                        Timber.d("Article id is %s",articleId);
                        currentlyDisplayedArticleId = articleId;
                        boolean isBookmarked = BookmarksPresenter.Companion.isArticleBookmarked(articleId, articleUrl);
                        ivBookmarkArticle.setImageResource(isBookmarked ? R.drawable.icon_bookmark_filled : R.drawable.icon_bookmark);
                    }
                }else
                    ivBookmarkArticle.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void showToolTip() {
        // The tooltip's close icon routes to onClick, so closing it goes through the presenter
        // like the header buttons.
        TextView textView = toolTipContainer.findViewById(R.id.tooltip_infotext);
        ImageView imageView = toolTipContainer.findViewById(R.id.tooltip_close);
        applyToolTipTint(imageView);
        textView.setText(R.string.article_pager_tooltip);
        imageView.setOnClickListener(this);
        toolTipContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeTooltip() {
        toolTipContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the font size sheet with empty arguments; the sheet slides in from the bottom.
     */
    @Override
    public void changeFontForArticle(int articlePosition) {
        Bundle bundle = new Bundle();
        ArticleFontManageFragment articleFontManageFragment = new ArticleFontManageFragment();
        articleFontManageFragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(articleFontManageFragment);
    }

    @Override
    public void onBookmarkMaxSizeReachedError(String errorText) {
        // Null or empty error texts are skipped, so the presenter can call this without checking.
        if (errorText != null && !errorText.isEmpty()) {
            SnackbarHelper.Companion.showMessage(getView().getRootView(), false, errorText, false);
        }

    }

    /**
     * Finds the card and ressort id for the current page and asks the presenter to toggle its
     * bookmark. Prerendered articles come first, then paywall pages, and push pages are the
     * fallback.
     */
    @Override
    public void bookmarkArticle() {
        if (viewPagerAdapter == null) {
            return;
        }
        int currentItem = articleViewGroup.getCurrentItem();
        ResortPager ressortPager = viewPagerAdapter.getRessortPager(currentItem);
        if (ressortPager != null) {
            ArticleCard articleCard = null;
            String ressortId = "";

            ResortPagerPushData resortPagerPushData = ressortPager.getResortPagerPushData();

            if (ressortPager.getResortPagerData() != null) {
                articleCard = ressortPager.getResortPagerData().getArticleCard();
                ressortId = ressortPager.getResortPagerData().getResortId();
            } else if (ressortPager.getPaywallData() != null) {
                articleCard = ressortPager.getPaywallData().articleCard;
                ressortId = ressortPager.getPaywallData().ressortId;
                // A paywall page without a card falls back to the push card; its random UUID
                // ressort id passes the non-empty check below.
                if (articleCard == null && ressortPager.getPushNotificationData() != null && ressortPager.getPushNotificationData().getArticleCard() != null) {
                    articleCard = ressortPager.getPushNotificationData().getArticleCard();
                    ressortId = UUID.randomUUID().toString();
                }
            }
            // A card counts only with a non-empty article id and ressort id; otherwise the push
            // page data is used, with "" when it has no ressort id.
            if (articleCard != null && articleCard.articleId != null && !articleCard.articleId.isEmpty() && ressortId != null && !ressortId.isEmpty()) {

                presenter.handleBookmarkAction(articleCard, ressortId);

            } else if (resortPagerPushData != null && resortPagerPushData.articleCard != null) {

                presenter.handleBookmarkAction(resortPagerPushData.articleCard, resortPagerPushData.ressortId != null ? resortPagerPushData.ressortId : "");

            }
        }
    }

    /**
     * Asks the presenter for the stored bookmark state of the current page, checked in the same
     * order as bookmarkArticle. Pages with no usable card get an unfilled icon and no snackbar.
     */
    @Override
    public void reloadBookmarkStatus() {
        int currentItem = articleViewGroup.getCurrentItem();
        ResortPager ressortPager = viewPagerAdapter.getRessortPager(currentItem);

        if (ressortPager != null) {
            ResortPagerData articlePrerender = ressortPager.getResortPagerData();
            PaywallTeaserData paywallData = ressortPager.getPaywallData();

            if (articlePrerender != null) {
                ArticleCard articleCard = articlePrerender.getArticleCard();
                String articleId = articleCard.articleId;
                presenter.reloadBookmarkStatus(articleId, articleCard.articleUrl);
            } else if (paywallData != null) {
                if (paywallData.articleCard != null && paywallData.articleCard.articleId != null) {
                    String articleId = paywallData.articleCard.articleId;
                    String articleUrl = paywallData.articleCard.articleUrl;
                    presenter.reloadBookmarkStatus(articleId, articleUrl);
                } else {
                    onBookmarkStatusChanged(false, false);
                }
            } else if (ressortPager.getResortPagerPushData() != null && ressortPager.getResortPagerPushData().articleCard != null) {
                ArticleCard articleCard = ressortPager.getResortPagerPushData().articleCard;
                presenter.reloadBookmarkStatus(articleCard.articleId, articleCard.articleUrl);
            } else {
                onBookmarkStatusChanged(false, false);
            }
        }
    }

    /**
     * The icon always follows the state; the snackbar is shown only with showSnackBar.
     */
    @Override
    public void onBookmarkStatusChanged(boolean isBookmarked, boolean showSnackBar) {
        ivBookmarkArticle.setImageResource(isBookmarked ? R.drawable.icon_bookmark_filled : R.drawable.icon_bookmark);
        if (showSnackBar) {
            try {
                SnackbarHelper.Companion.showMessage(requireView().getRootView(), isBookmarked, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each click becomes a Clickable with the view's id and tag, and the presenter decides
        // what it means; before onCreate has built a presenter, clicks are ignored.
        if (presenter != null) {
            presenter.onClick(new Clickable(view.getId(), view.getTag()));
        }
    }

    @Override
    public void showError() {
    }

    /**
     * The adapter uses the child fragment manager and the presenter, and the presenter also
     * listens for page changes. A bookmark status reload runs at once for the page currently
     * selected.
     */
    private void initViewPager(ArticlePagerViewModel viewModel) {
        viewPagerAdapter = new ArticlePagerAdapter(getChildFragmentManager(), presenter);
        articleViewGroup.setPageMargin(0);
        viewPagerAdapter.setData(viewModel.resortPagerList);
        articleViewGroup.setAdapter(viewPagerAdapter);
        articleViewGroup.setOnPageChangeListener(presenter);
        reloadBookmarkStatus();
    }

    /**
     * Styles the header background and the counter text from the article styles config; a null
     * config leaves the layout defaults.
     */
    private void setStyles(ConfigurationManager.ArticleStylesConfig articleStylesConfig) {
        if (articleStylesConfig == null) return;

        articleHeaderContainer.setBackgroundColor(
                LayoutUtils.parseColor(articleStylesConfig.getNavigationBarBackgroundColor())
        );

        ConfigUtils.setFirebaseItemStyle(articleCounter, articleStylesConfig.getTitleStyle());
    }

    /**
     * Applies the tooltip colours and text styles from config. box1 is coloured twice; the later
     * call wins, so it ends with backgroundColorBox.
     */
    private void setTooltipStyles(FirebaseStylePagerTooltip tooltipStyle) {
        RelativeLayout box1Container = toolTipContainer.findViewById(R.id.tooltip_box1_container);
        box1Container.setBackgroundColor(
                LayoutUtils.parseColor(tooltipStyle.backgroundColor)
        );

        RelativeLayout box2Container = toolTipContainer.findViewById(R.id.tooltip_box2_container);

        TextView infoText = toolTipContainer.findViewById(R.id.tooltip_infotext);
        TextView headline = toolTipContainer.findViewById(R.id.tooltip_headline);
        toolTipContainer.setBackgroundColor(LayoutUtils.parseColor(tooltipStyle.backgroundColor));

        box1Container.setBackgroundColor(LayoutUtils.parseColor(tooltipStyle.backgroundColorBox));
        box2Container.setBackgroundColor(LayoutUtils.parseColor(tooltipStyle.backgroundColorBox2));

        ConfigUtils.setFirebaseItemStyle(infoText,tooltipStyle.text);
        ConfigUtils.setFirebaseItemStyle(headline,tooltipStyle.title);
    }

    /**
     * Header mode with only the share button: the counter, font and bookmark buttons are hidden.
     */
    public void showShareIconOnly() {
        articleCounter.setVisibility(View.GONE);
        shareClickArea.setVisibility(View.VISIBLE);
        fontChangeClickArea.setVisibility(View.GONE);
        bookmarkChangeClickArea.setVisibility(View.GONE);

    }

    /**
     * Shows share, plus font and bookmark as the config allows; the counter is not shown here but
     * by updateArticleCounter. A null font config leaves the font button as it was.
     */
    public void showShareIconAndCounter() {
        shareClickArea.setVisibility(View.VISIBLE);
        if (presenter.firebaseConfigArticleFont != null)
            fontChangeClickArea.setVisibility(presenter.firebaseConfigArticleFont.featureEnabled ? View.VISIBLE : View.GONE);
        FirebaseConfig config = App.getFirebaseDataHolder().config;
        if (config.bookmarkSettings != null && config.bookmarkSettings.getEnabled()){
            bookmarkChangeClickArea.setVisibility(View.VISIBLE);
        }
        else {
            bookmarkChangeClickArea.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the value straight from the presenter, so it is valid only after onCreate has built
     * one.
     */
    public int getUserStatusTrackingCookieValue() {
        return presenter.userStatusTrackingCookieValue;
    }

    /**
     * These two read and set a single flag per suffix under the bare prefix, separate from the
     * per-interval keys that maybeOpenTestPhaseAlertFragment uses.
     */
    private boolean shouldSkipTestPhaseAlertMessage(String articleSuffix) {
        boolean shouldSkipShowingAlert = App.getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously(TEST_PHASE_ALERT_PREFIX + articleSuffix);
        return shouldSkipShowingAlert;
    }

    private void setShouldShowTestPhaseAlert(String articleSuffix) {
        App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously(TEST_PHASE_ALERT_PREFIX + articleSuffix, true);
    }

    /**
     * Shows the trial alert at most once per configured interval and user. The intervals are
     * sorted in descending order in place, and the first one not above daysLeft is the only one
     * checked. Example: intervals [3, 7, 1] with daysLeft 5 become [7, 3, 1]; 7 is skipped, and 3
     * opens the alert if its key is unset and then sets it, so a second call with 5 or 4 days left
     * shows nothing.
     */
    private void maybeOpenTestPhaseAlertFragment(String articleSuffix, int daysLeft) {
        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        ConfigurationManager.TrialAlertConfig trialAlertConfig = ConfigurationManager.createTrialAlertConfig();
        if (trialAlertConfig.getTrialAlertTriggerIntervals() != null && !trialAlertConfig.getTrialAlertTriggerIntervals().isEmpty()) {
            Collections.sort(trialAlertConfig.getTrialAlertTriggerIntervals(), Collections.reverseOrder());
            // Only the largest interval not exceeding daysLeft is considered
            for (Integer interval : trialAlertConfig.getTrialAlertTriggerIntervals()) {
                if (daysLeft < interval) continue;
                if (!isIntervalUsed(articleSuffix, interval, sharedPreferencesModule)) {
                    openTestPhaseAlertScreen(daysLeft);
                    setIntervalAlreadyUsed(articleSuffix, interval, sharedPreferencesModule);
                }
                // The break stops the loop after the first matching interval whether or not it
                // fired, so smaller intervals wait until daysLeft drops below this one.
                break;
            }
        }
    }

    /**
     * The key is the prefix, the interval and the suffix; example: interval 3 and suffix "u1" give
     * "testPhaseAlertPrefix-3u1".
     */
    private void setIntervalAlreadyUsed(String articleSuffix, int interval, SharedPreferencesModule sharedPreferencesModule) {
        if (sharedPreferencesModule != null) {
            sharedPreferencesModule.putBooleanSynchronously(TEST_PHASE_ALERT_PREFIX + interval + articleSuffix, true);
        }
    }

    private boolean isIntervalUsed(String articleSuffix, int interval, SharedPreferencesModule sharedPreferencesModule) {
        return sharedPreferencesModule.getBooleanSynchronously(TEST_PHASE_ALERT_PREFIX + interval + articleSuffix);
    }

    /**
     * Passes the remaining days to the alert in a Bundle under "daysLeft".
     */
    private void openTestPhaseAlertScreen(int daysLeft) {
        Bundle bundle = new Bundle();
        bundle.putInt("daysLeft", daysLeft);
        TestPhaseAlertFragment fragment = new TestPhaseAlertFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomTopInBottomOut(fragment);
    }

    /**
     * Re-reads the in-app subscription state and the user after a content refresh and redraws the
     * pages, so their locks follow the current access; a stopped pager redraws in onStart.
     */
    @Override
    public void refreshContent() {
        // The subscription state is given to the presenter before its refresh so that the pages
        // drawn again use the new value.
        super.refreshContent();
        presenter.setUserAppAboStatus(configurationManager.isUserActiveSubscription());
        presenter.refreshContent();
        if (isResumed()) setupForCurrentUser();
    }
}
