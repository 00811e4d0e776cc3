/*
 * Builds and drives the app's slide-in navigation drawer: a two-tab panel with section and
 * settings lists, a search field, a version label, and a hidden PIN dialog that switches the app
 * between staging and live configuration. A DrawerPresenter, created in onAttach, does the logic.
 * It pushes menu data back through draw() and calls the open* navigation methods, which put new
 * fragments on the host activity. Activity-scoped view models link the drawer to the main screen.
 * The drawer's slide offset drives the close icon, the dimmed close area and the shadows, and the
 * drawer is closed by posting false to drawerOpenActionLiveData. Remote Firebase config and style
 * supply the tab titles, search bar visibility and colors, with local resources as fallbacks.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cleverpush.CleverPush;
import com.cleverpush.listener.UnsubscribedListener;
import com.google.android.material.textfield.TextInputLayout;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleLoginView;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.flavor.CMPResult;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManageFragment;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.funke_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxFragment;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment;
import de.fenrevia.funke_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.KeyboardUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.TrackingUtils;

import timber.log.Timber;

/**
 * Acts as the presenter's view, as the click target for the drawer rows, the version label and the
 * close area, and as the search field's editor-action listener. The presenter must exist before
 * onCreateView runs, because that method attaches it and reads pushInboxViewModel, and both are
 * only set in onAttach when an activity is present.
 */
public class DrawerFragment extends BaseFragment implements Observer, DrawerView, View.OnClickListener, TextView.OnEditorActionListener {

  /**
   * Fills the unused text fields of the paywall bundle. It also serves as the "nothing to append"
   * marker in setStagingOrLive.
   */
  private static final String EMPTY_STRING = "";
  /**
   * Value the PIN dialog input must equal exactly before the staging/live switch runs.
   */
  private static final String PIN_ALERT_PIN = "pp_service";
  /**
   * Marker appended to the version text when the app runs against staging. It is also tested with
   * contains, so it is never added twice.
   */
  private static final String PIN_ALERT_STAGING = "S";
  /**
   * Marker appended to the version text when the app runs live. Like the staging marker, it is
   * only added if the text does not already contain it.
   */
  private static final String PIN_ALERT_LIVE = "L";

  /**
   * Set in onCreateView from the remote config title, or the local string if that title is null or
   * empty. It is upper-cased in place when the tab style asks for it, so later getters return the
   * upper-case form.
   */
  private String ressortTabTitle;
  private String settingTabTitle;

  private TabHost tabhost;
  private View menuView;

  private RelativeLayout versionNumber;

  private RelativeLayout customSearchView;
  private View closeIcon;
  private EditText inputSearchField;

  private RecyclerView ressortsRecyclerView;
  private RecyclerView settingsRecyclerView;

  private DrawerListAdapter settingsAdapter;
  private DrawerListAdapter ressortsAdapter;

  /**
   * Receives the close action in forwardDrawerCloseAction. It is only set through newInstance, so
   * a fragment built any other way has it null.
   */
  private MainFragment parentClickListener;
  private View rootView;

  private DrawerPresenter presenter;
  private View closeArea;

  private TextView versionNumberText;
  private PushInboxViewModel pushInboxViewModel;


  /**
   * Activity-scoped, so it is shared with the main screen. It carries the slide offset in, and
   * drawer-close requests and user-settings refreshes between the two.
   */
  MainViewModel mainViewModel = null;

  /**
   * The only way the parent listener gets set. It also adds an empty arguments bundle.
   */
  public static DrawerFragment newInstance(final MainFragment listener) {
    DrawerFragment drawerFragment = new DrawerFragment();
    drawerFragment.setParentListener(listener);
    drawerFragment.setArguments(new Bundle());
    return drawerFragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The presenter can be null here if onAttach ran without an activity. Attaching is repeated
    // here after onCreateView so the view is bound again.
    if (presenter != null) {
      presenter.attach(this);
    }

    mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

    // Each new app structure from the shared pager view model goes straight to the presenter. The
    // observer is tied to the view lifecycle, so it stops when the view is destroyed.
    new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class)
        .currentAppStructureLiveData.observe(getViewLifecycleOwner(), structure -> presenter.setStructure(structure));

    // A refresh signal reloads the user and rebuilds the menu. Failures are only logged, so a bad
    // refresh leaves the old menu in place.
    mainViewModel.refreshUserSettings.observe(getViewLifecycleOwner(), aBoolean -> {
      //update user
      if (presenter != null) {
        try {
          presenter.setUser();
          presenter.setup();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // Registers a new preference listener each time a view is created.
    listenForLocalEditionChange();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
    menuView = rootView.findViewById(R.id.fragment_menu);

    Resources resources = getResources();

    // The Firebase data holder must already be loaded here: its config is read without a null
    // check.
    FirebaseConfig firebaseConfig = App.getFirebaseDataHolder().config;

    if (firebaseConfig.ressortsSideMenuTitle != null && !firebaseConfig.ressortsSideMenuTitle.isEmpty()) {
      ressortTabTitle = firebaseConfig.ressortsSideMenuTitle;
    } else {
      ressortTabTitle = resources.getString(R.string.ressorts);
    }

    if (firebaseConfig.settingsSideMenuTitle != null && !firebaseConfig.settingsSideMenuTitle.isEmpty()) {
      settingTabTitle = firebaseConfig.settingsSideMenuTitle;
    } else {
      settingTabTitle = resources.getString(R.string.settings);
    }

    // Shadow color setters exist only from API 28, so older devices keep the default shadow.
    if (Build.VERSION.SDK_INT >= 28) {
      menuView.setOutlineAmbientShadowColor(ContextCompat.getColor(requireContext(), R.color.black));
      menuView.setOutlineSpotShadowColor(ContextCompat.getColor(requireContext(), R.color.black));
    }
    tabhost = rootView.findViewById(android.R.id.tabhost);
    ressortsRecyclerView = rootView.findViewById(R.id.menu_ressorts_recycler_view);
    settingsRecyclerView = rootView.findViewById(R.id.menu_settings_recycler_view);
    closeArea = rootView.findViewById(R.id.drawer_close);
    inputSearchField = rootView.findViewById(R.id.drawer_text_input);

    customSearchView = rootView.findViewById(R.id.custom_search_view);

    closeIcon = rootView.findViewById(R.id.ic_menu_close);
    versionNumber = rootView.findViewById(R.id.version_number);
    versionNumberText = versionNumber.findViewById(R.id.version_number_text);

    setCustomSearchView();

    // Needs the presenter from onAttach. pushInboxViewModel, used next, is set in the same
    // onAttach branch.
    presenter.attach(this);

    // Each change in the subscribed-channel count triggers a menu reload. The count itself is
    // ignored.
    pushInboxViewModel.getSubscribedChannelsCount().observe(getViewLifecycleOwner(), this::handleSubscribedNotificationChannelsCount);

    return rootView;
  }

  /**
   * Puts the search icon on the left of the input. It is skipped when the fragment has no
   * activity.
   */
  private void setCustomSearchView() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      LayoutUtils.setVectorDrawableLeft(inputSearchField, R.drawable.ic_search, activity);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Resets the slide effects to the closed state: the close area is hidden and the close icon is
    // moved up and out of view, matching a slide offset of 0.
    closeArea.setAlpha(0);

    closeIcon.setTranslationY(-800);

    // This is registered on every onStart, so the one of the previous start is removed first.
    mainViewModel.drawerSlideActionLiveData.removeObservers(getViewLifecycleOwner());
    mainViewModel.drawerSlideActionLiveData.observe(getViewLifecycleOwner(), slideOffset -> {
      // Moves the icon linearly from -800 when closed to 0 when open. For example, offset 0.5
      // gives -800 + 400 = -400.
      closeIcon.setTranslationY(-800 + -800 * -1 * slideOffset);
      try {
        closeIcon.setElevation(slideOffset * 16.0f);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The threshold is fixed, so limitedThreshold is always 0.5.
      Float threshold = 0.5f;
      Float limitedThreshold = 1 - threshold;
      // The alpha is offset / 0.5 - 1, so the close area stays transparent for the first half of
      // the slide and fades in over the second half. Offset 0.5 gives 0, 0.75 gives 0.5, and 1
      // gives 1.
      float newTransparency = ((slideOffset / limitedThreshold) - 1);
      closeArea.setAlpha(newTransparency);

      try {
        // Shadow grows from 4 when closed to 80 when fully open. For example, offset 0.5 gives 4 +
        // 38 = 42.
        menuView.setElevation((4.0f) + (slideOffset * (76.0f)));
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Fires only at exactly offset 1, so tracking and the user refresh run once per full opening
      // rather than at every intermediate step.
      if (isDrawerFullyOpened(slideOffset, threshold, limitedThreshold)) {
        presenter.trackDrawerOpened();
        presenter.setUser();
        updateRecyclersVisibility();
      }
      // At exactly offset 0 the keyboard opened by the search field is hidden, so it does not stay
      // up after the drawer is gone.
      if (isDrawerFullyClosed(slideOffset, threshold, limitedThreshold)) {
        hideKeyBoard();
      }
    });

    // Boxed value from remote config. It is unboxed in showOrHideSearch, so a null there throws.
    showOrHideSearch(getFirebaseDataHolder().config.searchbarVisible);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Creates the presenter only once per fragment instance, so later re-attachments reuse it with
    // its existing view models.
    if (presenter == null) {
      if (getActivity() != null) {
        DataModule dataModule = App.getComponent().getDataModule();
        pushInboxViewModel = new ViewModelProvider(requireActivity()).get(PushInboxViewModel.class);

        // The drawer-layout and push-inbox view models come from the activity, so they are shared
        // with other screens of the same activity.
        presenter = new DrawerPresenter(this, new ViewModelProvider(requireActivity()).get(DrawerLayoutViewModel.class),
            dataModule.getTrackingRepository(), dataModule.getSharedPreferencesModule(), pushInboxViewModel);
      }
    }
  }

  /**
   * The threshold arguments are always 0.5 from onStart, so only the slide offset decides the
   * result. Boxed Floats are unboxed for these comparisons.
   */
  private boolean isDrawerFullyOpened(Float slideOffset, Float threshold, Float limitedThreshold) {
    return slideOffset == 1 && threshold == 0.5 && limitedThreshold == 0.5;
  }

  private boolean isDrawerFullyClosed(Float slideOffset, Float threshold, Float limitedThreshold) {
    return slideOffset == 0 && threshold == 0.5 && limitedThreshold == 0.5;
  }

  /**
   * Shows exactly one of the two lists. The sections list is the fallback whenever the tabs are
   * missing, empty or throw. Otherwise the list shown follows whether the first tab is selected.
   */
  private void updateRecyclersVisibility() {
    if (tabhost == null) {
      settingsRecyclerView.setVisibility(View.INVISIBLE);
      ressortsRecyclerView.setVisibility(View.VISIBLE);
      return;
    }
    try {
      TabWidget tabWidget = tabhost.getTabWidget();
      if ((tabWidget == null) || (tabWidget.getChildCount() <= 0)) {
        settingsRecyclerView.setVisibility(View.INVISIBLE);
        ressortsRecyclerView.setVisibility(View.VISIBLE);
        return;
      }

      if (tabWidget.getChildAt(0).isSelected()) {
        settingsRecyclerView.setVisibility(View.INVISIBLE);
        ressortsRecyclerView.setVisibility(View.VISIBLE);
      } else {
        settingsRecyclerView.setVisibility(View.VISIBLE);
        ressortsRecyclerView.setVisibility(View.INVISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
      settingsRecyclerView.setVisibility(View.INVISIBLE);
      ressortsRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Counts a screen view each time the drawer fragment resumes, not each time the drawer slides
    // open.
    TrackingUtils.trackScreenView("DrawerScreen");

    // Listeners set here are paired with onPause, which removes the close-area and editor
    // listeners so they do not fire while the fragment is paused.
    versionNumber.setOnClickListener(this);

    inputSearchField.setOnEditorActionListener(this);
    closeArea.setOnClickListener(this);
    // Reloads the user and rebuilds the menu on each resume, then makes sure the visible list
    // matches the selected tab.
    presenter.setUser();
    presenter.setup();
    updateRecyclersVisibility();
  }

  @Override
  public void onPause() {
    closeArea.setOnClickListener(null);
    inputSearchField.setOnEditorActionListener(null);
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinds the presenter from the destroyed view. The presenter itself is kept and is attached
    // again by the next onCreateView.
    presenter.detach();
  }

  @Override
  public void draw(DrawerViewModel model) {
    try {
      drawMenu(model);
    } catch (Exception e) {
      e.printStackTrace();
      BaseFragment.Companion.getUiHandler().postDelayed(() -> {
        try {
          drawMenu(model);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }, 500L);
    }
  }

  @Override
  public void openInApp(final String title, final String url) {
    Bundle websiteBundle = new Bundle();

    websiteBundle.putString("title", title);
    websiteBundle.putString("url", url);

    WebsiteFragment websiteFragment = new WebsiteFragment();
    websiteFragment.setArguments(websiteBundle);

    naActivity().openFragmentBottomInBottomOut(websiteFragment);

  }

  @Override
  public void openInBrowser(final String url) {
    // Null or empty URLs are ignored. Otherwise any app that handles VIEW for the URL is started.
    if (url != null && !url.isEmpty()) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      startActivity(intent);
    }
  }

  @Override
  public void openGooglePlayStore(String appPackageName) {
    try {
      // Tries the store app's market scheme first. When no app handles it, the same details page
      // opens through the web URL instead.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    } catch (ActivityNotFoundException anfe) {
      startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  @Override
  public void openConsentScreen() {
    // Does nothing unless the build flavor uses the consent manager and a context is present. The
    // consent result callback ignores its result.
    if (FlavorConfigurator.Companion.configuration().useConsentManager()) {
      Context context = getContext();
      if (context != null) {
        App.getComponent()
            .getDataModule()
            .getConsentManagement()
            .openConsentScreen(context, (CMPResult callback) -> {});
      }
    }
  }

  @Override
  public void openArticleFontSizeChangeScreen() {
    naActivity().openFragmentBottomInBottomOut(new ArticleFontManageFragment());
  }

  @Override
  public void openBookmarksScreen(String currentTitle) {
    if (getActivity() != null) {
      mainViewModel.drawerOpenActionLiveData.postValue(false);
    }
    FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
    if (bookmarkSettings == null) {
      return;
    }

    if (bookmarkSettings.isPremiumFeature() && !App.getFirebaseDataHolder().config.paywallDisabled) {
      User user = presenter.getCurrentUser();
      // With the user not subscribed and daysUntilTrialEnd 0 or less, the trial is over. Only then
      // is the store-side subscription checked before the test-phase screen is shown.
      if (user != null && !user.isSubscribed && user.getDaysUntilTrialEnd() <= 0) {
        ConfigurationManager instance = ConfigurationManager.getInstance();
        if (!instance.isUserActiveSubscription()) {
          Timber.d("User trial perios is finished.");
          openTestPhaseAlertScreen();
          return;
        }
      }

      // The ternary is true for a subscribed user or one with days left in trial. For example,
      // unsubscribed with 3 days left gives true, so bookmarks open. A null user with no active
      // subscription gives false, so the paywall opens.
      if (((user == null || (!user.isSubscribed && user.getDaysUntilTrialEnd() <= 0)) ? false : true)
          | ConfigurationManager.getInstance().isUserActiveSubscription()) {
        presenter.trackBookMark(currentTitle);
        naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
      } else {
        // The paywall is reused from the article flow. Article fields are left empty, the bookmark
        // info text stands in as the teaser title, and is_from_bookmarks plus the menu title tell
        // the paywall where it was opened from.
        Bundle paywallBundle = new Bundle();
        paywallBundle.putString("teaser_id", EMPTY_STRING);
        paywallBundle.putString("teaser_image", EMPTY_STRING);
        paywallBundle.putString("teaser_topic", EMPTY_STRING);
        paywallBundle.putString("teaser_title", bookmarkSettings.getPaywallInfoText());
        paywallBundle.putInt("teaser_article_position", 0);
        paywallBundle.putBoolean("is_from_bookmarks", true);
        paywallBundle.putString("bookmarks_menu_title", currentTitle);
        PaywallFragment paywallFragment = new PaywallFragment();
        paywallFragment.setArguments(paywallBundle);
        naActivity().openFragmentBottomInBottomOut(paywallFragment);
      }
    } else {
      naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
    }
  }

  @Override
  public String getRessortsTabTitle() {
    return ressortTabTitle;
  }

  @Override
  public String getSettingsTabTitle() {
    return settingTabTitle;
  }

  @Override
  public void hideKeyBoardOnMenuItemClicked() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      KeyboardUtils.hideKeyboard(activity);
    }
  }

  @Override
  public void manageSubscriptions() {
    try {
      // Opens the store's subscription management page. If no app can show it, the error is only
      // logged.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void logout() {
    App.getAuthController().startLogoutProcess();
  }

  /**
   * Tells the trial-over screen that it was reached from bookmarks through the
   * paywall_shown_for_bookmark flag.
   */
  private void openTestPhaseAlertScreen() {
    Bundle paywallBundle = new Bundle();
    paywallBundle.putBoolean("paywall_shown_for_bookmark", true);
    PaywallTestphaseFragment paywallTestphaseFragment = new PaywallTestphaseFragment();
    paywallTestphaseFragment.setArguments(paywallBundle);
    naActivity().openFragmentBottomInBottomOut(paywallTestphaseFragment);
  }

  @Override
  public void openTracking() {
    if (getActivity() != null) {
      naActivity().openFragmentBottomInBottomOut(new TrackingFragment());
    }
  }

  private void drawMenu(DrawerViewModel model) {

    // Adapters and tabs are built only on the first draw, when neither list has an adapter yet.
    // Later draws only refresh data and styles, so tabs are never added twice.
    if (ressortsRecyclerView.getAdapter() == null && settingsRecyclerView.getAdapter() == null) {
      initRecyclerViews();
      FirebaseStyleMenu menuStyle = App.getFirebaseDataHolder().style.menu;
      initTabHost(menuStyle);
    }

    // Both lists are filled only when section items exist. With a null section list, the settings
    // list is not refreshed either.
    if (model.menuRessortItems != null) {
      showRessorts(model);
      showSettings(model);
    }

    setUpStyles(model.firebaseStyleMenu);
  }

  /**
   * Applies the remote search bar style. Text style and background color are optional, and a color
   * that Color.parseColor rejects is logged and the default background is kept.
   */
  private void setUpStyles(final FirebaseStyleMenu menu) {
    if (menu != null) {
      if (menu.searchBar != null) {
        if (menu.searchBar.title != null) {
          ConfigUtils.setFirebaseItemStyle(inputSearchField, menu.searchBar.title);
        }

        try {
          String searchBarBackgroundColor = menu.searchBar.backgroundColor;
          if (!((searchBarBackgroundColor == null) || searchBarBackgroundColor.isEmpty())) {
            inputSearchField.setBackgroundResource(R.drawable.search_edit_text_bkg);
            // The tint uses SRC_IN, which keeps the drawable's shape and replaces its pixels with
            // the configured color.
            inputSearchField.getBackground()
                .setColorFilter(Color.parseColor(searchBarBackgroundColor), PorterDuff.Mode.SRC_IN);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Each list gets its own vertical layout manager and adapter. The fragment is passed in as the
   * click listener for the rows.
   */
  private void initRecyclerViews() {
    LinearLayoutManager ressortsLayoutManager = new LinearLayoutManager(getContext());
    ressortsAdapter = new DrawerListAdapter(this);
    ressortsRecyclerView.setLayoutManager(ressortsLayoutManager);
    ressortsRecyclerView.setAdapter(ressortsAdapter);
    LinearLayoutManager settingsLayoutManager = new LinearLayoutManager(getContext());
    settingsAdapter = new DrawerListAdapter(this);
    settingsRecyclerView.setLayoutManager(settingsLayoutManager);
    settingsRecyclerView.setAdapter(settingsAdapter);
  }

  private void initTabHost(FirebaseStyleMenu menuStyle) {
    // TabHost.setup must run before tabs are added, because it looks up the tab widget and content
    // frame.
    tabhost.setup();

    if (menuStyle != null && menuStyle.tabLayout != null && menuStyle.tabLayout.tabTitlesUppercase != null
        && menuStyle.tabLayout.tabTitlesUppercase) {
      // Upper-cases the stored titles themselves, so the tab tags, the indicators and the title
      // getters all use the upper-case text. changeSelectedTabBackground compares against that
      // text.
      ressortTabTitle = ressortTabTitle.toUpperCase();
      settingTabTitle = settingTabTitle.toUpperCase();
    }

    TabHost.TabSpec spec;
    spec = tabhost.newTabSpec(ressortTabTitle);
    spec.setContent(R.id.menu_ressorts_recycler_view);
    spec.setIndicator(ressortTabTitle);
    // The first tab added shows the sections list and the second shows settings.
    // updateRecyclersVisibility relies on index 0 being the sections tab.
    tabhost.addTab(spec);

    spec = tabhost.newTabSpec(settingTabTitle);
    spec.setContent(R.id.menu_settings_recycler_view);
    spec.setIndicator(settingTabTitle);
    tabhost.addTab(spec);

    // Tab changes go to the presenter, which reports back through changeSelectedTabBackground.
    tabhost.setOnTabChangedListener(presenter);

    tabhost.getTabWidget().getChildAt(0).getLayoutParams().width = 10;
    tabhost.getTabWidget().getChildAt(1).getLayoutParams().width = 90;
    setUpTabs();
  }

  private void showRessorts(DrawerViewModel model) {
    ressortsAdapter.setFirebaseStyleMenu(model);
    ressortsAdapter.setRessortData(model);
  }

  private void showSettings(DrawerViewModel model) {
    settingsAdapter.setFirebaseStyleMenu(model);
    settingsAdapter.setSettingsData(model);
  }

  /**
   * Styles every tab title: up to two lines ending in an ellipsis, the bold font from assets, the
   * small text size turned from pixels into sp, and a color state list for the selected state.
   * Styling is skipped entirely when there is no activity.
   */
  private void setUpTabs() {
    Typeface boldFont = Typeface.createFromAsset(requireContext().getAssets(), "fonts/open_sans_bold.ttf");
    int tabCount = tabhost.getTabWidget().getChildCount();
    for (int i = 0; i < tabCount; i++) {
      TextView tv = tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
      float tabTextSize = getResources().getDimension(R.dimen.text_size_small);
      Activity activity = getActivity();
      if (activity != null) {
        // Setting ellipsize and max lines
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setMaxLines(2);
        tv.setSingleLine(false);

        // Set Font Size and Typeface
        tv.setTextSize(LayoutUtils.pixelsToSp(getActivity(), tabTextSize));
        tv.setTypeface(boldFont);

        // Setting the text color of the selected text with the current theme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          tv.setTextColor(getResources().getColorStateList(R.color.selector_drawer_tabs, activity.getTheme()));
        } else {
          tv.setTextColor(getResources().getColorStateList(R.color.selector_drawer_tabs));
        }

        // Setting default background for first Tab
        if (i == 0) {
          tv.setBackground(getResources().getDrawable(R.drawable.tabhost_tv_background_selected,
              getActivity() != null ? getActivity().getTheme() : null));
        }
      }
    }
  }

  private void setParentListener(MainFragment listener) {
    parentClickListener = listener;
  }

  @Override
  public void openSearch() {
    hideKeyBoard();

    if (inputSearchField.getText().length() == 0) {
      return;
    }

    mainViewModel.drawerOpenActionLiveData.postValue(false);

    Bundle searchBundle = new Bundle();

    searchBundle.putString("title", inputSearchField.getText().toString());
    searchBundle.putString("url", inputSearchField.getText().toString());

    SearchResultFragment searchFragment = new SearchResultFragment();
    searchFragment.setArguments(searchBundle);

    naActivity().openFragmentBottomInBottomOut(searchFragment);
    presenter.trackSearch(inputSearchField.getText().toString());
  }

  @Override
  public void openTitleSelection() {
    Bundle selectionBundle = new Bundle();

    // Opens the section configuration screen in paper-selection mode, then closes the drawer.
    selectionBundle.putString(ConfigurationRessortFragment.PARENT_BUNDLE_TITLE, ConfigurationRessortFragment.PARENT_PAPER_SELECTION);

    ConfigurationRessortFragment configurationFragment = new ConfigurationRessortFragment();
    configurationFragment.setArguments(selectionBundle);

    naActivity().openFragmentBottomInBottomOut(configurationFragment);
    mainViewModel.drawerOpenActionLiveData.postValue(false);
  }

  @Override
  public void openRessortOrSubressort(Bundle ressortBundle) {
    if (getActivity() != null) {
      hideKeyBoard();
      mainViewModel.drawerOpenActionLiveData.postValue(false);

      ressortBundle.putString(RessortFragment.RESSORT_BUNDLE_URL, "showNavBar");

      SingleRessortFragment ressortFragment = new SingleRessortFragment();
      ressortFragment.setArguments(ressortBundle);

      naActivity().openFragmentBottomInBottomOut(ressortFragment);
    }
  }

  @Override
  public void changeSelectedTabBackground(String currentTabTitle) {
    int tabCount = tabhost.getTabWidget().getChildCount();
    for (int i = 0; i < tabCount; i++) {
      TextView tv = tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
      if (tv.getText().toString().equals(currentTabTitle)) {
        tv.setBackground(
            getResources().getDrawable(R.drawable.tabhost_tv_background_selected, getActivity() != null ? getActivity().getTheme() : null));
      } else {
        tv.setBackground(getResources().getDrawable(R.drawable.tabhost_tv_background, getActivity() != null ? getActivity().getTheme() : null));
      }
    }
    updateRecyclersVisibility();
  }

  @Override
  public void showOrHideSearch(Boolean showSearch) {
    // Uses INVISIBLE rather than GONE, so the search area keeps its space in the layout when
    // hidden.
    if (showSearch) {
      customSearchView.setVisibility(View.VISIBLE);
    } else {
      customSearchView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void openNotificationFragment() {
    if (getActivity() != null) {
      naActivity().openFragmentBottomInBottomOut(new NotificationFragment());
      mainViewModel.drawerOpenActionLiveData.postValue(false);
    }
  }

  @Override
  public void openPushInboxFragment() {
    if (getActivity() != null) {
      // Unlike the other screens, the push inbox opens with the plain openFragment call instead of
      // the bottom slide-in.
      naActivity().openFragment(new PushInboxFragment());
      mainViewModel.drawerOpenActionLiveData.postValue(false);
    }
  }

  @Override
  public void openLoginInBrowser(final User currentUser) {
    // The user argument is ignored. Login is handed entirely to the application's auth controller.
    App.getApplication().appAuthController.maybeStartAuthProcess();
  }

  @Override
  public void openPurchaseFragment() {
    if (getActivity() != null) {
      naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
    }
  }

  @Override
  public BaseActivity getCurrentActivity() {
    return (BaseActivity) getActivity();
  }

  @Override
  public void onClick(View view) {
    if (getActivity() != null) {
      Fragment topFragment = naActivity().getTopFragment();
      if (topFragment instanceof SearchResultFragment || topFragment instanceof BookmarksFragment
          || topFragment instanceof PaywallFragment) {
        naActivity().goBack();
        rootView.post(() -> onClick(view));
        return;
      } else if (topFragment instanceof SingleRessortFragment) {
        NavDrawerItem navDrawerItem = (NavDrawerItem) view.getTag();
        if (navDrawerItem != null && navDrawerItem.settingsMenuItem != null
            && navDrawerItem.settingsMenuItem.title.equals(App.getFirebaseDataHolder().config.settingsBookmarksTitle)) {
          naActivity().goBack();
          rootView.post(() -> onClick(view));
          return;
        }
      }
    }

    presenter.onClick(new Clickable(view.getId(), view.getTag()));
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Every editor action goes to the presenter. Returning true means the field never runs its own
    // default handling.
    presenter.onEditorAction(actionId);
    return true;
  }

  @Override
  public void onChanged(Object o) {
  }

  @Override
  public void setStagingOrLive(boolean isStaging) {
    String currentText = versionNumberText.getText().toString();
    String endText = EMPTY_STRING;
    if (isStaging && !currentText.contains(PIN_ALERT_STAGING)) {
      endText = PIN_ALERT_STAGING;
    } else if (!isStaging && !currentText.contains(PIN_ALERT_LIVE)) {
      endText = PIN_ALERT_LIVE;
    }

    if (!endText.isEmpty()) {
      endText = currentText + " " + endText;
    } else {
      endText = currentText;
    }

    versionNumberText.setText(endText);
  }

  @Override
  public void forwardDrawerCloseAction() {
    // Needs the parent set through newInstance. The parent toggles the drawer, closing it from
    // here.
    parentClickListener.toggleDrawer();
  }

  private void hideKeyBoard() {
    // Uses the search field's window token, so it hides any keyboard shown for that window.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(inputSearchField.getWindowToken(), 0);
  }

  /**
   * Applies the remote login style tint to the end icon of the input. Every step in the config
   * chain may be missing, in which case the default tint stays. The same color is given for all
   * four states, so the icon looks the same whatever its state.
   */
  private void setPasswordToggleTint(TextInputLayout passwordInputLayout) {
    FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
    if (firebaseDataHolder != null) {
      FirebaseStyle firebaseStyle = firebaseDataHolder.style;
      if (firebaseStyle != null) {
        FirebaseStyleLoginView loginView = firebaseStyle.loginView;
        if (loginView != null) {
          String passwordSecureImageTintColor = loginView.passwordSecureImageTintColor;
          if ((passwordSecureImageTintColor != null) && !passwordSecureImageTintColor.isEmpty()) {
            int markColor = LayoutUtils.parseColor(passwordSecureImageTintColor);

            int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled }, // enabled
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_pressed } // pressed
            };

            int[] colors = new int[] { markColor, markColor, markColor, markColor };

            ColorStateList tintList = new ColorStateList(states, colors);
            passwordInputLayout.setEndIconTintList(tintList);
          }
        }
      }
    }
  }

  @Override
  public void openPinAlert() {
    View view = getLayoutInflater().inflate(R.layout.pin_alert_layout, null, false);
    ((RelativeLayout) view.findViewById(R.id.alert_root_view)).setClipToOutline(true);
    EditText editText = view.findViewById(R.id.pin_alert_input);
    TextInputLayout pinInputLayout = view.findViewById(R.id.passwordInputLayout);
    setPasswordToggleTint(pinInputLayout);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Clears the previous error as soon as the user starts typing again.
        if (pinInputLayout != null) {
          pinInputLayout.setErrorEnabled(false);
          pinInputLayout.setError(null);
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setView(view)
        .setCancelable(true)
        .setOnCancelListener(dialogInterface -> {
          resetAfterPinAlertShowing();
          dialogInterface.cancel();
        });

    alertDialogBuilder.setOnDismissListener(dialog -> {
      resetAfterPinAlertShowing();
      dialog.cancel();
    });

    AlertDialog alertDialog = alertDialogBuilder.create();
    // The window background is made transparent, so only the inflated layout with its clipped
    // outline is visible.
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    alertDialog.show();
    Button okButton = view.findViewById(R.id.pin_alert_button);
    okButton.setOnClickListener(buttonView -> {
      String pin = editText.getText().toString();
      if (!pin.isEmpty() && pin.equals(PIN_ALERT_PIN)) {
        resetAfterPinAlertShowing();
        setUpConfig();
        alertDialog.cancel();
      } else {
        if (pinInputLayout != null) {
          pinInputLayout.setErrorEnabled(true);
          pinInputLayout.setError("Eingabe falsch, Bitte versuche es erneut.");
        } else {
          Toast.makeText(getActivity(), "Eingabe falsch, Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  private void resetAfterPinAlertShowing() {
    MainActivity activity = (MainActivity) getActivity();
    if (activity != null) {
      LayoutUtils.hideSoftKeyboard(activity);
    }
  }

  /**
   * Reads the staging flag before wiping all preferences, then stores the flipped value so the
   * switch survives the wipe. Cached config, section cache, consent state and the first-start flag
   * are reset, and the Firebase data holder is cleared. The app restarts only after push
   * unsubscription succeeds. On failure the error is logged and no restart happens, so the app
   * keeps running with the cleared state.
   */
  private void setUpConfig() {
    SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
    boolean isStaging = prefs.getBooleanSynchronously(FirebaseRepository.IS_STAGING_KEY);
    prefs.clearAllPrefsNow();
    prefs.putBooleanSynchronously(FirebaseRepository.IS_STAGING_KEY, !isStaging);
    prefs.removeSynchronously("firebase_cached_config");
    App.getComponent().getDataModule().provideRessortCacheController().setShouldRenewCache(true);
    ConfigurationManager configurationManager = ConfigurationManager.getInstance();
    if (FlavorConfigurator.Companion.configuration().useConsentManager()) {
      configurationManager.setAppReset(true);
      configurationManager.setGdprConsentSeen(false);
    }
    configurationManager.setFirstStart(true);
    App.setFirebaseDataHolder(null);

    // The push SDK is given the activity, so it is unsubscribed from the current push setup before
    // the restart.
    CleverPush.getInstance(getActivity()).unsubscribe(new UnsubscribedListener() {
      @Override
      public void onSuccess() {
        BaseActivity baseActivity = (BaseActivity) DrawerFragment.this.getActivity();
        if (baseActivity != null) {
          baseActivity.restartApp();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        if (throwable != null) {
          throwable.printStackTrace();
        }
      }
    });
  }

  private void handleSubscribedNotificationChannelsCount(int subscribedChannelsCount) {
    // Any change in the count reloads the menu with false, unlike the local edition change, which
    // passes true.
    presenter.reload(false);
  }

  private void listenForLocalEditionChange() {
    // Only a change to the current local edition key triggers a reload. Null keys, which some
    // Android versions send when preferences are cleared, are ignored.
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = (sharedPreferences, key) -> {
      if (key != null) {
        if (key.equals("CURRENT_LOCAL_EDITION_ID")) {
          presenter.reload(true);
        }
      }
    };
    SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
    prefs.wrapper.getSharedPreferences().registerOnSharedPreferenceChangeListener(prefListener);
  }
}
