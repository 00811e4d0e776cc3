/*
 * Drives the navigation drawer by building drawer view models from the current Structure, remote
 * configuration and user state, then handing them to the attached DrawerView. It also turns drawer
 * clicks into navigation calls on the view and into tracking events. The owner calls attach, then
 * setup, which reads the staging flag, loads the drawer configuration, draws the first model and
 * starts observing drawer actions. Later, setStructure, reload, setUser and clearSavedDataAndLoad
 * redraw the drawer by rebuilding both lists from scratch. Expanding a ressort is done the same
 * way: the drawer is redrawn with that ressort's children inserted after it. detach disposes
 * subscriptions, resets the version tap counter and drops the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TabHost;

import androidx.lifecycle.Observer;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.FlavorConfiguration;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.ApplicationComponent;
import de.fenrevia.funke_newsapp.component.module.DataModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.ExtraMenuItemActionType;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseExtraMenuItem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.data.app.model.structure.MenuLink;
import de.fenrevia.funke_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.funke_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.PushUtils;
import de.fenrevia.funke_newsapp.util.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends DisposableObserver so the presenter can itself be subscribed to a stream of
 * DrawerViewModel values, and each emitted model redraws the drawer.
 */
public class DrawerPresenter extends DisposableObserver<DrawerViewModel> implements Presenter<DrawerView>, TabHost.OnTabChangeListener {
    /**
     * Bounds of the version-number tap counter: with 1 and 10, nine taps raise the count to 10 and
     * the tenth tap opens the PIN alert.
     */
    private static final int COUNT_START = 1;
    private static final int COUNT_THRESHOLD = 10;

    /**
     * Injected observer that setObservers registers on drawerLayoutViewModel.drawerAction.
     */
    private final Observer observer;
    private final DrawerLayoutViewModel drawerLayoutViewModel;
    /**
     * Main-looper handler that setUser uses to retry itself every 300 ms.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final TrackingRepository trackingRepository;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final PushInboxViewModel pushInboxViewModel;

    /**
     * Null before attach and after detach; most methods dereference it without a check, so they
     * must run while a view is attached.
     */
    private DrawerView view;
    private int count = COUNT_START;
    /**
     * Last structure given to setStructure; while it is null, the ressort tab stays empty and the
     * settings tab holds only configured items and extra items.
     */
    private Structure structure;
    private CompositeDisposable compositeDisposable;
    /**
     * Android store link of the current local edition; it keeps its earlier value when the current
     * edition is null.
     */
    private String ePaperLink;
    private FirebaseStyleMenu menuStyles;
    /**
     * Titles and feature switches from ConfigurationManager; settings clicks are matched against
     * its titles, so setup or reload(true) must have set it before a settings item is clicked.
     */
    private ConfigurationManager.DrawerConfig drawerConfig;

    // injects drawer action handler
    DrawerPresenter(final Observer observer,
                    final DrawerLayoutViewModel drawerLayoutViewModel,
                    final TrackingRepository trackingRepository,
                    final SharedPreferencesModule sharedPreferencesModule,
                    final PushInboxViewModel pushInboxViewModel
    ) {
        this.observer = observer;
        this.drawerLayoutViewModel = drawerLayoutViewModel;
        this.trackingRepository = trackingRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.pushInboxViewModel = pushInboxViewModel;
    }

    @Override
    public void attach(final DrawerView view) {
        this.view = view;
        // Replacing the composite means that attaching twice does not leave the earlier
        // subscriptions running.
        prepareDisposable();
    }

    public void setup() {
        // Read synchronously so the view gets the flag before setObservers draws the first model.
        boolean isStagingOrLiveBuild = sharedPreferencesModule.getBooleanSynchronously(FirebaseRepository.IS_STAGING_KEY);
        view.setStagingOrLive(isStagingOrLiveBuild);
        this.setObservers();
    }

    private void prepareDisposable() {
        // A disposed CompositeDisposable disposes anything added to it afterwards, so after detach
        // a fresh one is needed for clearSavedDataAndLoad to work.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }

        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void detach() {
        // clean all resources
        compositeDisposable.dispose();
        // Taps made before detach do not count toward the PIN alert after the next attach.
        count = COUNT_START;
        view = null;
    }

    @Override
    public void onClick(final Clickable clickable) {
        // Dispatches on the clicked view id; for menu rows the tag carries the NavDrawerItem that
        // was rendered.
        switch (clickable.id) {
            case R.id.searchbutton:
                view.openSearch();
                break;
            case R.id.drawer_close:
                // reset version count
                count = COUNT_START;

                if (view != null) {
                    view.forwardDrawerCloseAction();
                }
                break;
            case R.id.menu_item_layout:
            case R.id.menu_item_layout_plus:
                final NavDrawerItem navDrawerItem = (NavDrawerItem) clickable.tag;
                // A ressort with children redraws the drawer expanded at that ressort, and one
                // without children opens directly; a null tag redraws the collapsed drawer.
                if (navDrawerItem != null) {
                    if (navDrawerItem.structureRessort != null) {
                        if (navDrawerItem.structureRessort.children != null && !navDrawerItem.structureRessort.children.isEmpty()) {
                            // Expansion is not a toggle: each click rebuilds the list with only
                            // this ressort open, so any other open ressort collapses.
                            loadAndExpand(navDrawerItem.structureRessort.id);
                        } else {
                            final Bundle args = new Bundle();

                            args.putString(RessortFragment.RESSORT_BUNDLE_TITLE, navDrawerItem.structureRessort.title);
                            args.putString(RessortFragment.RESSORT_BUNDLE_ID, navDrawerItem.structureRessort.id);
                            // Subressorts below use the same three bundle keys, so RessortFragment
                            // receives both kinds of ressort in the same form.
                            args.putBoolean(RessortFragment.RESSORT_BUNDLE_OPENED_SEPARATELY, true);

                            openRessortOrSubressort(args);
                        }
                    }
                } else {
                    load();
                }
                break;
            case R.id.sub_menu_item_layout:
                final NavDrawerItem subNavDrawerItem = (NavDrawerItem) clickable.tag;
                if (subNavDrawerItem != null && subNavDrawerItem.structureRessortChild != null) {
                    final Bundle args = new Bundle();

                    args.putString(RessortFragment.RESSORT_BUNDLE_TITLE, subNavDrawerItem.structureRessortChild.title);
                    args.putString(RessortFragment.RESSORT_BUNDLE_ID, subNavDrawerItem.structureRessortChild.id);
                    args.putBoolean(RessortFragment.RESSORT_BUNDLE_OPENED_SEPARATELY, true);

                    openRessortOrSubressort(args);
                }
                break;
            case R.id.menu_meta_item_layout:
                final NavDrawerItem metaLinkNavDrawerItem = (NavDrawerItem) clickable.tag;
                if (metaLinkNavDrawerItem != null && metaLinkNavDrawerItem.menuLink != null) {
                    trackRessort(metaLinkNavDrawerItem.menuLink.title);
                    // Extra menu items are built with their type as link id, so a
                    // ManageSubscription entry lands here; other links open in the app or in the
                    // browser depending on openInApp.
                    if (metaLinkNavDrawerItem.menuLink.id.equalsIgnoreCase(ExtraMenuItemActionType.ManageSubscription.getRaw())) {
                        view.manageSubscriptions();
                    } else if (metaLinkNavDrawerItem.menuLink.openInApp) {
                        view.openInApp(metaLinkNavDrawerItem.menuLink.title, metaLinkNavDrawerItem.menuLink.url);
                    } else {
                        view.openInBrowser(metaLinkNavDrawerItem.menuLink.url);
                    }
                }
                break;
            case R.id.menu_settings_item_layout:
                final NavDrawerItem settingsDrawerItem = (NavDrawerItem) clickable.tag;
                if (settingsDrawerItem != null && settingsDrawerItem.settingsMenuItem != null) {
                    view.hideKeyBoardOnMenuItemClicked();
                    trackRessort(settingsDrawerItem.settingsMenuItem.title);
                    // Settings rows are identified by title, not by type: the first configured
                    // title equal to the clicked title wins, so two settings sharing a title would
                    // both open the earlier screen.
                    if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPushTitle())) {
                        view.openNotificationFragment();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPushInboxTitle())) {
                        view.openPushInboxFragment();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsEditionTitle())) {
                        view.openTitleSelection();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPurchaseTitle())) {
                        trackingRepository.trackEvent("DrawerScreen", "weiterleitung_abo_shop", null);
                        view.openPurchaseFragment();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsEpaperTitle())) {
                        openEPaperApp();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsCookiesTitle())) {
                        openConsentScreen();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsPrivacyTitle())) {
                        openTracking();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsChangeFontTitle())) {
                        openArticleFontSizeChangeScreen();
                    } else if (settingsDrawerItem.settingsMenuItem.title.equals(drawerConfig.getSettingsBookmarksTitle())) {
                        openBookmarksTitle(settingsDrawerItem.settingsMenuItem.title);
                    }
                }
                break;
            case R.id.version_number:
                countUpOrOpenPinAlert();
                break;
            case R.id.menu_account_item_layout:
                trackingRepository.trackRessort("Anmelden");
                final NavDrawerItem accountDrawerItem = (NavDrawerItem) clickable.tag;

                // The logout row is recognised by the fixed title that getSettingsItems adds for a
                // logged-in user; any other account row opens the login page with the current
                // user, which may be null.
                if (accountDrawerItem != null && accountDrawerItem.settingsMenuItem != null
                        && accountDrawerItem.settingsMenuItem.title != null
                        && accountDrawerItem.settingsMenuItem.title.equals("Abmelden")) {
                    trackingRepository.trackEvent("DrawerScreen", "logout", null);
                    view.logout();
                } else {
                    view.openLoginInBrowser(getCurrentUser());
                }
            default:
            // nothing to do here
        }
    }

    @Override
    public void onNext(final DrawerViewModel viewModel) {
        // Each emitted model replaces the drawer's whole contents.
        view.draw(viewModel);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab ids are compared with the view's tab titles, so a tab whose title matches neither is
        // only restyled and not tracked.
        if (tabId.equals(view.getRessortsTabTitle())) {
            trackRessort("Menu_Ressorts");
        } else if (tabId.equals(view.getSettingsTabTitle())) {
            trackRessort("Menu_Einstellungen");
        }
        view.changeSelectedTabBackground(tabId);
    }

    private void load() {
        // A NullPointerException while building or drawing, for example with no view attached, is
        // printed and leaves the drawer unchanged.
        try {
            view.draw(getDrawerViewModel());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    public void setStructure(Structure structure) {
        this.structure = structure;
        // Redraws at once with the collapsed model, so any ressort that was expanded closes.
        this.load();
    }

    public void reload(boolean reloadConfig) {
        // Re-reading the configuration picks up a changed local edition's e-paper link and titles;
        // without it, only the lists are rebuilt from the old configuration.
        if (reloadConfig){
            setEpaperLinkAndDrawerConfig();
        }
        this.load();
    }

    @Override
    public void onComplete() {

    }

    /**
     * Also receives failures from clearSavedDataAndLoad, which then cause no redraw.
     */
    @Override
    public void onError(final Throwable e) {

    }

    private void setObservers() {
        // Menu styles are read once here and reused for every model built afterwards.
        menuStyles = App.getFirebaseDataHolder().style.menu;
        // The configuration must be set before load, because getSettingsItems returns an empty
        // list while drawerConfig is null.
        setEpaperLinkAndDrawerConfig();
        load();
        // observeForever keeps the observer registered without any lifecycle owner.
        drawerLayoutViewModel.drawerAction.observeForever(observer);
    }

    private void updateEpaperLink() {
        // Refreshes only the link, without rebuilding the drawer configuration; openEPaperApp
        // calls it lazily.
        FirebaseConfigLocalEdition currentLocal = ConfigurationManager.getInstance().getCurrentLocalEdition();
        if (currentLocal != null) {
            ePaperLink = currentLocal.epaperLinkStoreAndroid;
        }
    }

    private void setEpaperLinkAndDrawerConfig(){
        FirebaseConfigLocalEdition currentLocal = ConfigurationManager.getInstance().getCurrentLocalEdition();
        if (currentLocal != null) {
            ePaperLink = currentLocal.epaperLinkStoreAndroid;
        }
        // A new DrawerConfig is created on every call, so setup and reload(true) always work with
        // the current configuration values.
        drawerConfig = ConfigurationManager.createDrawerConfig();
    }

    private void loadAndExpand(final String id) {
        view.draw(getExpandedDrawerViewModel(id, structure));
    }

    private void openRessortOrSubressort(final Bundle args) {
        trackRessort(args.getString(RessortFragment.RESSORT_BUNDLE_TITLE));
        view.openRessortOrSubressort(args);
    }

    /**
     * Ressort tab order is plus ressort, then ressorts, then menu links; the settings tab holds
     * the configured items, then the same links, then any qualifying extra items.
     */
    private DrawerViewModel getDrawerViewModel() {
        final ArrayList<NavDrawerItem> ressortNavDrawerItems = new ArrayList<>();
        final ArrayList<NavDrawerItem> settingsNavDrawerItems = getSettingsItems();

        if (structure != null && structure.menu != null) {
            // add plus ressort
            if (structure.menu.plusRessort != null) {
                // The plus ressort is built only from its id and title, with no children passed
                // in.
                ressortNavDrawerItems.add(new NavDrawerItem(new StructureRessort(structure.menu.plusRessort.getId(), structure.menu.plusRessort.getTitle(), false, 1, new ArrayList<>(), true)));
            }

            // add other ressorts
            if (structure.menu.structureRessorts != null && !structure.menu.structureRessorts.isEmpty()) {
                for (final StructureRessort ressort : structure.menu.structureRessorts) {
                    final NavDrawerItem navDrawerItem = new NavDrawerItem(ressort);

                    // indexOf returns the first equal element, so this picks the first ressort; it
                    // gets the top divider only when no plus ressort was added before it.
                    if (structure.menu.structureRessorts.indexOf(ressort) == 0) {
                        if (ressortNavDrawerItems.isEmpty()) {
                            navDrawerItem.setShowFirstItemDivider(true);
                        }
                    }
                    ressortNavDrawerItems.add(navDrawerItem);
                }
            }
            // add links on settings tab
            if (structure.menu.links != null && !structure.menu.links.isEmpty()) {
                for (final MenuLink menuLink : structure.menu.links) {
                    final NavDrawerItem navDrawerItem = new NavDrawerItem(menuLink);

                    // Because of the else, a single link gets only the top divider; with three
                    // links, index 0 gets the top divider and index 2 gets the bottom one.
                    if (structure.menu.links.indexOf(menuLink) == 0) {
                        navDrawerItem.setShowFirstItemDivider(true);
                    } else if (structure.menu.links.indexOf(menuLink) == structure.menu.links.size() - 1) {
                        navDrawerItem.setShowLastItemDivider(true);
                    }

                    // The same NavDrawerItem object goes into both lists, so a flag set on it
                    // shows in both tabs.
                    ressortNavDrawerItems.add(navDrawerItem);
                    settingsNavDrawerItems.add(navDrawerItem);
                }
            }
        }

        List<FirebaseExtraMenuItem> extraMenuItems = App.getFirebaseDataHolder().config.extraMenuItems;
        if (extraMenuItems != null) {
            for (FirebaseExtraMenuItem extraMenuItem : extraMenuItems) {
                boolean shouldAddToMenu = false;
                // Only ManageSubscription entries can be added; any other type leaves
                // shouldAddToMenu false, and the entry is skipped.
                if (extraMenuItem.getType() != null && extraMenuItem.getType().equals(ExtraMenuItemActionType.ManageSubscription.getRaw())) {
                    boolean hasActiveSubscription = false;
                    DataModule dataModule = App.getComponent().getDataModule();
                    // Without a data module or user repository, the entry is skipped rather than
                    // raising an error.
                    if (dataModule == null) {
                        continue;
                    }
                    UserRepository userRepository = dataModule.getUserRepository();
                    if (userRepository == null) {
                        continue;
                    }
                    User currentUser = userRepository.getCurrentUser();
                    // A trial counts as active while its remaining days are above zero: for
                    // example, 3 shows the entry and 0 does not, unless the configuration reports
                    // an active subscription.
                    if (currentUser != null && (currentUser.isSubscribed || currentUser.getDaysUntilTrialEnd() > 0)) {
                        hasActiveSubscription = true;
                    }

                    // Check if user has subscription in configuration
                    boolean userActiveSubscription = ConfigurationManager.getInstance().isUserActiveSubscription();
                    if (hasActiveSubscription || userActiveSubscription) {
                        shouldAddToMenu = true;
                    }

                }
                if (shouldAddToMenu) {
                    // Built with an empty URL and openInApp set to false; the type doubles as the
                    // link id, which onClick checks against ManageSubscription.
                    NavDrawerItem extraMenuNavDrawerItem = new NavDrawerItem(new MenuLink(extraMenuItem.getType(), extraMenuItem.getTitle(), "", false));
                    settingsNavDrawerItems.add(extraMenuNavDrawerItem);
                }
            }
        }
        // The title and the other string argument are left empty, and the styles read in
        // setObservers are passed along.
        return new DrawerViewModel("", ressortNavDrawerItems, settingsNavDrawerItems, "", menuStyles);
    }

    /**
     * Builds the same layout as getDrawerViewModel, except that the ressort with the given id is
     * marked as a child header and its children follow it directly.
     */
    private DrawerViewModel getExpandedDrawerViewModel(final String id, final Structure structure) {
        final ArrayList<NavDrawerItem> ressortNavDrawerItems = new ArrayList<>();
        final ArrayList<NavDrawerItem> settingsNavDrawerItems = getSettingsItems();

        if (structure != null && structure.menu != null) {
            // add plus ressort, as in the collapsed drawer
            if (structure.menu.plusRessort != null) {
                ressortNavDrawerItems.add(new NavDrawerItem(new StructureRessort(structure.menu.plusRessort.getId(), structure.menu.plusRessort.getTitle(), false, 1, new ArrayList<>(), true)));
            }

            // add other ressorts
            if (structure.menu.structureRessorts != null && !structure.menu.structureRessorts.isEmpty()) {
                for (final StructureRessort ressort : structure.menu.structureRessorts) {
                    final NavDrawerItem navDrawerItem = new NavDrawerItem(ressort);

                    if (structure.menu.structureRessorts.indexOf(ressort) == 0 && ressortNavDrawerItems.isEmpty()) {
                        navDrawerItem.setShowFirstItemDivider(true);
                    }

                    ressortNavDrawerItems.add(navDrawerItem);

                    // Children are iterated without a null check; ids coming from onClick belong
                    // to ressorts whose children list is known to be non-empty.
                    if (ressort.id.equals(id)) {
                        navDrawerItem.setChildHeader(true);

                        for (final StructureRessortChild child : ressort.children) {
                            ressortNavDrawerItems.add(new NavDrawerItem(child));
                        }
                    }
                }
            }

            // add links on settings tab
            if (structure.menu.links != null && !structure.menu.links.isEmpty()) {
                for (final MenuLink menuLink : structure.menu.links) {
                    final NavDrawerItem navDrawerItem = new NavDrawerItem(menuLink);

                    if (structure.menu.links.indexOf(menuLink) == 0) {
                        navDrawerItem.setShowFirstItemDivider(true);
                    } else if (structure.menu.links.indexOf(menuLink) == structure.menu.links.size() - 1) {
                        navDrawerItem.setShowLastItemDivider(true);
                    }

                    ressortNavDrawerItems.add(navDrawerItem);
                    settingsNavDrawerItems.add(navDrawerItem);
                }
            }
        }

        List<FirebaseExtraMenuItem> extraMenuItems = App.getFirebaseDataHolder().config.extraMenuItems;
        if (extraMenuItems != null) {
            for (FirebaseExtraMenuItem extraMenuItem : extraMenuItems) {
                NavDrawerItem extraMenuNavDrawerItem = new NavDrawerItem(new MenuLink(extraMenuItem.getType(), extraMenuItem.getTitle(), "", false));
                settingsNavDrawerItems.add(extraMenuNavDrawerItem);
            }
        }
        return new DrawerViewModel("", ressortNavDrawerItems, settingsNavDrawerItems, "", menuStyles);
    }

    void onEditorAction(final int actionId) {
        // Only the keyboard's search action opens search; other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            view.openSearch();
        }
    }

    private void openEPaperApp() {
        final Context context = App.getApplication().getApplicationContext();
        // When no link has been stored yet, it is taken from the current local edition on demand.
        if (ePaperLink == null) {
            updateEpaperLink();
        }
        // The store link is turned into a package name, and when that yields null the click does
        // nothing.
        final String packageName = Util.getPackageFromUrl(ePaperLink);
        if (packageName != null) {
            try {
                final PackageManager packageManager = context.getPackageManager();

                final Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                // Any exception while getting or starting the launch intent falls back to opening
                // the store page for that package.
                context.startActivity(intent);
            } catch (final Exception e) {
                view.openGooglePlayStore(packageName);
            }
        }
    }

    private void openConsentScreen() {
        // Unlike several other handlers, these helpers check for a view first, so a click arriving
        // after detach is ignored.
        if (view != null) view.openConsentScreen();
    }

    private void openTracking() {
        if (view != null) view.openTracking();
    }

    private void openArticleFontSizeChangeScreen() {
        if (view != null) view.openArticleFontSizeChangeScreen();
    }

    private void openBookmarksTitle(String title) {
        if (view != null) view.openBookmarksScreen(title);
    }

    /**
     * Fixed order: login or logout, push, push inbox, bookmarks, local edition, purchase, e-paper
     * (unless shown lower), cookies, font size, e-paper (when shown lower), privacy; each row is
     * added only when its feature is on and its title is non-empty.
     */
    private ArrayList<NavDrawerItem> getSettingsItems() {
        final ArrayList<NavDrawerItem> settingsNavDrawerItems = new ArrayList<>();
        if (drawerConfig != null) {
            if (drawerConfig.isLoginEnabled()) {
                // Logged-out users see the configured login title if it is non-empty; logged-in
                // users always see the fixed logout title that onClick recognises.
                if (getCurrentUser() == null) {
                    if (!drawerConfig.getSettingsLoginTitle().isEmpty()) {
                        settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsLoginTitle())));
                    }
                } else {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem("Abmelden")));
                }
            }
            if (drawerConfig.isPushNotificationsEnabled()) {
                if (!drawerConfig.getSettingsPushTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPushTitle())));
                }
            }
            // The inbox row needs the inbox feature, notifications enabled in the OS for the
            // current activity and at least one subscribed channel; this line reads the view, so
            // it needs one attached.
            boolean isPushInboxVisible = pushInboxViewModel.isPushInboxActive() && PushUtils.areNotificationsEnabledInOS(view.getCurrentActivity());
            if (isPushInboxVisible && pushInboxViewModel.getSubscribedNotificationChannelsCount() > 0) {
                if (!drawerConfig.getSettingsPushInboxTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPushInboxTitle())));
                }
            }
            // First check if we have configuration
            if (drawerConfig != null && drawerConfig.getSettingsBookmarksTitle() != null) {
                if (!drawerConfig.getSettingsBookmarksTitle().isEmpty()) {
                    // Besides a title, bookmarks also need to be enabled in the remote
                    // configuration.
                    FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
                    if (bookmarkSettings != null && bookmarkSettings.getEnabled()) {
                        settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsBookmarksTitle())));
                    }
                }
            }
            if (drawerConfig.isLocalEditionsEnabled()) {
                if (!drawerConfig.getSettingsEditionTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEditionTitle())));
                }
            }
            if (drawerConfig.isInAppPurchasesEnabled()) {
                if (!drawerConfig.getSettingsPurchaseTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPurchaseTitle())));
                }
            }
            // Epaper settings is shown depending on flavour configuration
            FlavorConfiguration flavorConfiguration = FlavorConfigurator.Companion.configuration();
            // At most one of the two e-paper checks adds the row: before cookies when the flavor
            // flag is false, and after font size, just above privacy, when it is true.
            boolean showEpaperAbovePrivacy = flavorConfiguration.showEpaperAppLinkIntheMenuAbovePrivacyOption();
            if (!showEpaperAbovePrivacy && !drawerConfig.getSettingsEpaperTitle().isEmpty()) {
                settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEpaperTitle())));
            }
            if (drawerConfig.settingsCookiesEnabled()) {
                if (!drawerConfig.getSettingsCookiesTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsCookiesTitle())));
                }
            }
            if (drawerConfig.isArticleFontSizeChangeEnabled()) {
                if (!drawerConfig.getSettingsChangeFontTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsChangeFontTitle())));
                }
            }
            if (showEpaperAbovePrivacy && !drawerConfig.getSettingsEpaperTitle().isEmpty()) {
                settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsEpaperTitle())));
            }
            if (drawerConfig.settingsPrivacyEnabled()) {
                if (!drawerConfig.getSettingsPrivacyTitle().isEmpty()) {
                    settingsNavDrawerItems.add(new NavDrawerItem(new SettingsMenuItem(drawerConfig.getSettingsPrivacyTitle())));
                }
            }

            // Only the first configured row gets a top divider; links added later by the model
            // builders carry their own divider flags.
            if (settingsNavDrawerItems.size() > 0) {
                settingsNavDrawerItems.get(0).setShowFirstItemDivider(true);
            }
        }
        return settingsNavDrawerItems;
    }

    /**
     * Returns false while any link in the component, data module and repository chain is missing,
     * so setUser keeps retrying until the repository exists and is idle.
     */
    public boolean isCurrentUserLoadingFinished() {
        ApplicationComponent applicationComponent = App.getComponent();
        if (applicationComponent == null) {
            return false;
        }
        DataModule dataModule = applicationComponent.getDataModule();
        if (dataModule == null) {
            return false;
        }
        UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) {
            return false;
        }
        return !userRepository.isLoadingCurrentUser();
    }

    /**
     * Walks the same chain null-safely; null means either that there is no logged-in user or that
     * the repository is not available yet.
     */
    public User getCurrentUser() {
        ApplicationComponent applicationComponent = App.getComponent();
        if (applicationComponent == null) {
            return null;
        }
        DataModule dataModule = applicationComponent.getDataModule();
        if (dataModule == null) {
            return null;
        }
        UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) {
            return null;
        }
        return userRepository.getCurrentUser();
    }

    public void setUser() {
        User currentUser = getCurrentUser();

        // With no user, it re-posts itself every 300 ms while the base URL is unknown or the user
        // is still loading; once both are ready and there is still no user, it stops without
        // redrawing.
        if (currentUser == null) {
            String baseUrl = sharedPreferencesModule.getStringSynchronously("lastBaseUrl", "");
            // retry until a base url is known and the current user has finished loading
            if (baseUrl == null || baseUrl.isEmpty() || !isCurrentUserLoadingFinished()) {
                // Posted to the main looper, so each retry and the eventual load run on the UI
                // thread; an exception thrown by a retry is printed instead of crashing the
                // handler.
                uiHandler.postDelayed(() -> {
                    try {
                        setUser();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }, 300);
            }
        } else {
            load();
        }
    }

    void clearSavedDataAndLoad() {
        // Clears saved data on the io scheduler and redraws on the main thread; the subscription
        // sits in compositeDisposable, so detach cancels it, and attach must have run first.
        compositeDisposable.add(App.getComponent().getDataModule().getUserUseCase().clearAllSavedData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::load, this::onError));
    }

    /**
     * Analytics
     */
    void trackSearch(final String trackingValue) {
        final Bundle bundle = new Bundle();
        // The search term travels as a bundle parameter of the search event.
        bundle.putString("suchbegriff", trackingValue);
        trackingRepository.trackEvent("DrawerScreen", "suche", bundle);
    }

    public void trackDrawerOpened() {
        trackingRepository.trackEvent("DrawerScreen", "öffnen_hh_menü", null);
    }

    void trackBookMark(final String title) {
        trackingRepository.trackBookMarkOpened(title, false);
    }

    private void trackRessort(final String title) {
        // Each menu click is reported twice: once as a click event carrying the entry title, and
        // once as a ressort view with the same title.
        final Bundle bundle = new Bundle();
        bundle.putString("menüeintrag", title);
        trackingRepository.trackEvent("DrawerScreen", "klick_auf_menüeintrag", bundle);
        trackingRepository.trackRessort(title);
    }

    private void countUpOrOpenPinAlert() {
        // The count grows by one per tap until it reaches the threshold; the next tap resets it to
        // the start value and opens the PIN alert, so ten taps are needed from a fresh start.
        if (count < COUNT_THRESHOLD) {
            count++;
        } else {
            count = COUNT_START;
            view.openPinAlert();
        }
    }
}
