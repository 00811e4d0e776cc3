/*
 * Shows a paywall over an article teaser and passes the reader's choices to a PaywallPresenter.
 * newInstance stores the teaser data in the arguments, and onCreate builds the presenter from
 * them. onCreateView inflates the normal or the bookmarks layout, and onViewCreated styles it from
 * remote config and listens for user-settings refreshes. onStart attaches the presenter, which
 * fetches config and calls draw, and onStop detaches it. Button clicks go to the presenter, which
 * calls back into loginAndRead, loginAndStartTestPhase, purchaseAccess or
 * openTestPeriodLoginScreen.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity;
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.login.testperiodlogin.TestPeriodLoginFragment;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.ImageHelper;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import java.util.List;

import timber.log.Timber;

public class PaywallFragment extends BaseFragment implements PaywallView, View.OnClickListener {
    /**
     * Keys for the argument bundle; onCreate, onCreateView and refreshContent read them back from
     * the arguments.
     */
    public static final String TEASER_ARTICLE_ID = "teaser_id";
    public static final String TEASER_ARTICLE_POSITION = "teaser_article_position";
    public static final String TEASER_ARTICLE_IMAGE = "teaser_image";
    public static final String TEASER_ARTICLE_TOPIC = "teaser_topic";
    public static final String TEASER_ARTICLE_TITLE = "teaser_title";
    public static final String BOOKMARKS_MENU_TITLE = "bookmarks_menu_title";
    public static final String IS_FROM_BOOKMARKS = "is_from_bookmarks";
    private static final String SHARE_URL = "share_url";
    /**
     * Static state is shared by every instance.
     */
    private static int backPressCounter = 0;
    /**
     * Built in onCreate and attached in onStart, so it is non-null in every later lifecycle
     * callback.
     */
    private PaywallPresenter presenter;
    private ViewGroup paywallTeaserArea;
    private RelativeLayout paywallContentArea;
    private ImageView articleTeaserImage;
    private TextView paywallHeaderText;
    private TextView articleTeaserTopic;
    private TextView articleTeaserTitle;
    private TextView plusPaywallOptions;
    private TextView plusPaywallOptionATitle;
    private TextView plusPaywallOptionADescription;
    private Button plusPaywallButtonOptionA;
    /**
     * This button is null-checked at every use because findViewById returns null when the inflated
     * layout has no view with that id.
     */
    private Button plusPaywallButtonOptionB;
    private Button plusPaywallButtonPurchase;
    private View paywallGradientCurtain;
    private View rootView;
    private RelativeLayout progressLayout;
    /**
     * Read from the arguments in onCreateView and again in refreshContent. It picks the layout,
     * the styles, which texts draw sets, and what happens on a settings refresh.
     */
    private boolean isFromBookmarks;

    /**
     * The share URL goes into the arguments, so each paywall keeps its own article's link.
     * TEASER_ARTICLE_IMAGE and IS_FROM_BOOKMARKS are never put here, so they
     * read as null and false unless set elsewhere.
     */
    public static PaywallFragment newInstance(@Nullable String articleId, @Nullable String topic, @Nullable String title, @Nullable String shareUrl, int articlePosition) {
        PaywallFragment fragment = new PaywallFragment();
        Bundle args = new Bundle();
        args.putString(TEASER_ARTICLE_ID, articleId);
        args.putString(TEASER_ARTICLE_TITLE, title);
        args.putString(SHARE_URL, shareUrl);
        args.putString(TEASER_ARTICLE_TOPIC, topic);
        args.putInt(TEASER_ARTICLE_POSITION, articlePosition);
        fragment.setArguments(args);

        return fragment;
    }

    public String getShareUrl() {
        // requireArguments throws IllegalStateException if the fragment has no arguments; a null
        // share URL passed to newInstance comes back as null.
        return requireArguments().getString(SHARE_URL);
    }

    public PushNotificationData getNotificationDataFromArgument() {
        // Returns null when there are no arguments or no parcelable under ArticleFragment's
        // push-data key; newInstance never stores that key.
        Bundle args = getArguments();
        if ( args != null) {
            return args.getParcelable(ArticleFragment.PUSH_NOTIFICATION_DATA);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is used without a null check, so the fragment needs arguments, as newInstance
        // sets. A missing position reads as 0 and missing strings read as null.
        Bundle bundle = getArguments();
        ApplicationComponent applicationComponent = App.getComponent();
        DataModule dataModule = applicationComponent.getDataModule();
        presenter = new PaywallPresenter(
                applicationComponent.getThreadingModule(),
                dataModule.getFirebaseRepository(),
                dataModule.getTrackingRepository(),
                bundle.getString(TEASER_ARTICLE_ID),
                bundle.getString(TEASER_ARTICLE_IMAGE),
                bundle.getString(TEASER_ARTICLE_TOPIC),
                bundle.getString(TEASER_ARTICLE_TITLE),
                bundle.getInt(TEASER_ARTICLE_POSITION)
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The flag must be known before inflating, because the two layouts differ and later view
        // lookups depend on which one is used.
        isFromBookmarks = getArguments() != null && getArguments().getBoolean(IS_FROM_BOOKMARKS, false);
        if(isFromBookmarks) {
            rootView = inflater.inflate(R.layout.fragment_paywall_from_bookmark, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_paywall, container, false);
        }

        paywallGradientCurtain = rootView.findViewById(R.id.paywall_gradient_curtain);
        paywallTeaserArea = rootView.findViewById(R.id.paywall_teaser_area);
        paywallContentArea = rootView.findViewById(R.id.paywall_content_area);
        articleTeaserImage = rootView.findViewById(R.id.paywall_article_image);
        paywallHeaderText = rootView.findViewById(R.id.paywall_header_text);
        articleTeaserTopic = rootView.findViewById(R.id.paywall_article_topic);
        articleTeaserTitle = rootView.findViewById(R.id.paywall_article_title);
        plusPaywallOptions = rootView.findViewById(R.id.paywall_options);
        plusPaywallOptionATitle = rootView.findViewById(R.id.paywall_option_a_title);
        plusPaywallOptionADescription = rootView.findViewById(R.id.paywall_option_a_description);
        plusPaywallButtonOptionA = rootView.findViewById(R.id.paywall_option_a_button);
        plusPaywallButtonOptionB = rootView.findViewById(R.id.paywall_option_b_button);
        plusPaywallButtonPurchase = rootView.findViewById(R.id.paywall_button_purchase);

        progressLayout = rootView.findViewById(R.id.progress_layout);
        // The progress bar is looked up inside progressLayout, not in rootView.
        ProgressBar progressBar = progressLayout.findViewById(R.id.progressbar);
        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Styling runs here because it needs both rootView and isFromBookmarks, and both are set
        // in onCreateView.
        ConfigurationManager.PaywallStylesConfig paywallStylesConfig = ConfigurationManager.createPaywallStylesConfig();
        setStyles(paywallStylesConfig);

        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // The observer is bound to the view lifecycle, so it is dropped when the view is
        // destroyed. A refresh closes a bookmarks paywall with a back press. Otherwise it hides
        // the login button when needed and lets a parent ArticleFragment handle the paywall again.
        // requireParentFragment throws if this fragment is not nested.
        mainViewModel.refreshUserSettings.observe(getViewLifecycleOwner(), refreshed -> {
            if (refreshed && isFromBookmarks) {
                if (getActivity() != null) getActivity().onBackPressed();
            } else if (refreshed) {
                maybeHideLoginButton();
                final Fragment fragment = requireParentFragment();
                if (fragment instanceof ArticleFragment){
                    ((ArticleFragment)fragment).handlePaywall();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        // The spinner stays up until draw hides it once the presenter's fetch succeeds.
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("PaywallScreen");
        // Listeners are set here and cleared in onPause, so clicks reach the presenter only while
        // the fragment is resumed.
        plusPaywallButtonOptionA.setOnClickListener(this);
        if (plusPaywallButtonOptionB != null) plusPaywallButtonOptionB.setOnClickListener(this);
        plusPaywallButtonPurchase.setOnClickListener(this);
        // The section is tracked again on every resume, not only the first.
        if ( presenter != null )
            presenter.trackRessort();
    }

    @Override
    public void onPause () {
        plusPaywallButtonOptionA.setOnClickListener(null);
        if (plusPaywallButtonOptionB != null) plusPaywallButtonOptionB.setOnClickListener(null);
        plusPaywallButtonPurchase.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Detaching disposes the pending fetch, so a result that arrives after stop never reaches
        // draw.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(PaywallViewModel model) {
        hideProgress();
        showAllElementsAtOnce();

        // A null teaser id counts as the push case; both helpers make the same call to the pager.
        if (model.teaserArticleId != null)
            prepareForNormalLoading();
        else
            prepareForPushLoading();


        ImageHelper.setImageCropped(articleTeaserImage, model.teaserArticleImage);
        // The bookmarks layout shows the teaser title and the config's bookmarks title as the
        // header. The normal layout shows the options text instead.
        if(!isFromBookmarks) {
            plusPaywallOptions.setText(model.textPlusPaywallOptions);
        } else {
            articleTeaserTitle.setText(model.teaserArticleTitle);
            paywallHeaderText.setText(App.getFirebaseDataHolder().config.settingsBookmarksTitle);
        }
        // The topic view is filled from the app-wide config's textPlusPaywallOptions, not from the
        // model's teaser topic.
        articleTeaserTopic.setText(App.getFirebaseDataHolder().config.textPlusPaywallOptions);
        plusPaywallOptionATitle.setText(model.textPlusPaywallOptionATitle);
        plusPaywallOptionADescription.setText(model.textPlusPaywallOptionADescription);
        plusPaywallButtonOptionA.setText(model.textPlusPaywallButtonOptionA);
        if (plusPaywallButtonOptionB != null) plusPaywallButtonOptionB.setText(model.textPlusPaywallButtonOptionB);
        plusPaywallButtonPurchase.setText(model.textPlusPaywallButtonPurchase);

    }

    @Override
    public void loginAndRead() {
        // Option A and option B without a test-period screen both end in the same auth call.
        App.getApplication().appAuthController.maybeStartAuthProcess();
    }

    @Override
    public void loginAndStartTestPhase() {
        App.getApplication().appAuthController.maybeStartAuthProcess();
    }

    @Override
    public void purchaseAccess() {
        // Buying opens PurchaseFragment with a bottom-in, bottom-out transition.
        naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
    }

    @Override
    public void openTestPeriodLoginScreen() {
        naActivity().openFragmentBottomTopInBottomOut(new TestPeriodLoginFragment());
    }

    private void showAllElementsAtOnce() {
        paywallTeaserArea.setVisibility(View.VISIBLE);
        paywallContentArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The Clickable carries the view id and tag; the presenter switches on the id alone.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void setStyles(ConfigurationManager.PaywallStylesConfig paywallStylesConfig) {
        // Style values come from ConfigurationManager's paywall config, and the button styles from
        // the global App.firebaseDataHolder.
        rootView.setBackgroundColor(LayoutUtils.parseColor(paywallStylesConfig.getStyle().backgroundColor));

        if(!isFromBookmarks) {
            // The gradient uses the first two colors, so the list needs at least two entries, or
            // get(1) throws IndexOutOfBoundsException.
            List<String> colors = paywallStylesConfig.getStyle().backgroundGradient.colors;
            LayoutUtils.setGradientBackground(paywallGradientCurtain, colors.get(0), colors.get(1));
            ConfigUtils.setFirebaseItemStyle(articleTeaserTopic, paywallStylesConfig.getStyle().teaser.topic);
            ConfigUtils.setFirebaseItemStyle(plusPaywallOptions, paywallStylesConfig.getStyle().paywallOptionsTitle);
        } else {
            ConfigUtils.setFirebaseItemStyle(articleTeaserTitle, paywallStylesConfig.getStyle().paywallOptionsTitleBookMark);
            // Caps are turned off after the style is applied, so the bookmarks title keeps its own
            // case.
            articleTeaserTitle.setAllCaps(false);
        }


        ConfigUtils.setFirebaseItemStyle(plusPaywallOptionATitle, paywallStylesConfig.getStyle().product.title);
        ConfigUtils.setFirebaseItemStyle(plusPaywallOptionADescription, paywallStylesConfig.getStyle().product.text);

        // Both option buttons get the primary button style, and the purchase button gets the
        // secondary style.
        ConfigUtils.setFirebaseItemStyle(plusPaywallButtonOptionA, App.firebaseDataHolder.style.buttons.primaryButton);
        if (plusPaywallButtonOptionB != null) ConfigUtils.setFirebaseItemStyle(plusPaywallButtonOptionB, App.firebaseDataHolder.style.buttons.primaryButton);
        ConfigUtils.setFirebaseItemStyle(plusPaywallButtonPurchase, App.firebaseDataHolder.style.buttons.secondaryButton);

    }

    /**
     * The pager is the parent of the ArticleFragment that holds this paywall. It may be missing or
     * of another type; a failed cast is swallowed so the paywall still draws.
     */
    private void prepareForNormalLoading() {
        try {
            // This paywall sits in an ArticleFragment, which in turn sits in the pager. A null
            // first parent throws inside the try and is ignored.
            ArticlePagerFragment parent = ((ArticlePagerFragment)getParentFragment().getParentFragment());
            if (parent != null) parent.showShareIconAndCounter();
        } catch (Exception ignore) {}
    }

    private void prepareForPushLoading() {
        try {
            // Does exactly what prepareForNormalLoading does.
            ArticlePagerFragment parent = (ArticlePagerFragment)getParentFragment().getParentFragment();
            if (parent != null) parent.showShareIconAndCounter();
        } catch (Exception ignore) {}
    }

    @Override
    public void refreshContent() {
        super.refreshContent();

        // For a bookmarks paywall, a refresh leaves this screen and reopens the bookmarks list;
        // other paywalls do nothing beyond the base refresh.
        isFromBookmarks = getArguments() != null && getArguments().getBoolean(IS_FROM_BOOKMARKS, false);
        if(isFromBookmarks && getActivity() != null  && getActivity() instanceof NABaseActivity) {
            NABaseActivity activity = (NABaseActivity) getActivity();
            activity.goBack();
            // The reopen is posted to the main looper 100 ms after goBack. The lambda holds the
            // activity, so it still runs after this fragment is gone.
            new Handler(Looper.getMainLooper()).postDelayed(() -> activity.openFragmentBottomInBottomOut(new BookmarksFragment()), 100);

        }
    }

    private void maybeHideLoginButton() {
        try {
            // Only a known user who is not subscribed loses option A. A null user or a subscribed
            // user leaves it visible, and any exception is logged.
            User user = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
            if ((user != null) && (!user.isSubscribed))
                plusPaywallButtonOptionA.setVisibility(View.GONE);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
