package de.fenrevia.funke_newsapp.presentation.page.main.ui.main;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseTabBarConfigurationOption;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTabbar;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.page.drawer.DrawerFragment;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.funke_newsapp.presentation.page.mycard.MyCardFragment;
import de.fenrevia.funke_newsapp.presentation.page.mycard.scanner.ScannerType;
import de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin.MyProfileLoggedInFragment;
import de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin.MyProfileNotLoggedInFragment;
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.funke_newsapp.presentation.page.views.ToolbarLogo;
import de.fenrevia.funke_newsapp.presentation.page.views.ToolbarLogoPresenter;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.NetUtils;

import java.util.List;

/**
 * The app shell: the side menu (DrawerFragment) in a DrawerLayout, a toolbar with the menu button
 * and the logo, the content container R.id.main_container and the bottom tabs of the remote
 * config. It starts with the ressort pager; every bottom tab opens its screen above the pager, in
 * place of the tab opened before. It carries out the MainViewModel requests that concern the
 * whole shell: opening and closing the drawer, the MyCard scanner, Firebase links and a change
 * of the local edition.
 */
public class MainFragment extends BaseFragment {

    /**
     * Values of an option's type in the remote tab config. An unknown type only clears the screens
     * above the pager.
     */
    private static final String TAB_RESSORTS = "ressorts";
    private static final String TAB_RESSORT = "ressort";
    private static final String TAB_PROFILE = "profile";
    private static final String TAB_MY_CONTENT = "mycontent";
    private static final String TAB_MY_CARD = "mycard";
    private static final String TAB_SCANNER = "scanner";

    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        drawerLayout = view.findViewById(R.id.main_drawer_layout);
        bottomNavigationView = view.findViewById(R.id.bottom_navigation);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity activity = (BaseActivity) requireActivity();
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity);

        // The view model is activity-scoped and is added again to the new layout each time a view
        // is created.
        drawerLayout.addDrawerListener(viewModelProvider.get(DrawerLayoutViewModel.class));
        setUpToolbar(view, activity);
        setUpBottomNavigation();
        observeMainViewModel(viewModelProvider.get(MainViewModel.class), activity);

        // Only on first creation. After a restore the child fragment manager brings back the
        // drawer and the content itself, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            // Added first: the back button takes the last child fragment as the visible screen.
            fragmentManager.beginTransaction()
                    .add(R.id.main_drawer_container, DrawerFragment.newInstance(this))
                    .commit();
            if (NetUtils.isNetworkAvailable(activity)) {
                activity.openRessortFragmentFromMainFragment(fragmentManager);
            } else {
                // Without a network connection the no-connection screen opens instead of the
                // ressort pager.
                activity.openNoConnectionFragment(BaseActivity.MAIN_FRAGMENT);
            }
        }
    }

    private void setUpToolbar(View view, BaseActivity activity) {
        Toolbar toolbar = view.findViewById(R.id.main_toolbar);
        // Its progress is never changed here, so it keeps the three-line menu shape.
        DrawerArrowDrawable menuIcon = new DrawerArrowDrawable(activity);
        menuIcon.setColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationContentDescription(R.string.main_menu_button_description);
        toolbar.setNavigationOnClickListener(v -> toggleDrawer());

        ToolbarLogo toolbarLogo = view.findViewById(R.id.main_toolbar_logo);
        toolbarLogo.setFragmentActivity(activity);
        toolbarLogo.setOnClickListener(new ToolbarLogoPresenter(activity));
    }

    /**
     * One item per configured tab option, its index as the item id; the ressorts tab is checked
     * whenever the ressort pager shows, at the start and after back closed a tab's screen (the
     * menu's items are exclusive: setChecked with any argument checks the item). Without options
     * there is no bottom bar.
     */
    private void setUpBottomNavigation() {
        ConfigurationManager.FirebaseTabbarConfiguration configuration = ConfigurationManager.createTabBarConfiguration();
        List<FirebaseTabBarConfigurationOption> options = configuration.getTabBarConfigurationOptions();
        if (options == null || options.isEmpty()) {
            bottomNavigationView.setVisibility(View.GONE);
            return;
        }
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < options.size(); i++) {
            // The item id is the option's index, which the listeners below use to find the option.
            // The order argument keeps the configured order.
            menu.add(Menu.NONE, i, i, options.get(i).title);
        }
        // Back closing a tab's screen only shows up as a back-stack change, so the check runs
        // there and looks at what the content container holds.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            if (getChildFragmentManager().findFragmentById(R.id.main_container) instanceof RessortPagerFragment) {
                for (int i = 0; i < options.size(); i++) {
                    if (TAB_RESSORTS.equals(options.get(i).type)) menu.getItem(i).setChecked(true);
                }
            }
        });
        setTabBarStyle(configuration.getTabbar());
        // Returning true lets the tapped item show as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            openTab(options.get(item.getItemId()));
            return true;
        });
        // A tap on the tab that is already selected opens its screen again, clearing anything
        // stacked above it.
        bottomNavigationView.setOnNavigationItemReselectedListener(item -> openTab(options.get(item.getItemId())));
    }

    private void setTabBarStyle(FirebaseStyleTabbar style) {
        if (style == null) {
            return;
        }
        // ColorStateList takes the first state set that matches, so the empty set has to come last
        // as the default. Example: a checked item gets selectedTintColor, and all others get
        // tintColor.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{LayoutUtils.parseColor(style.selectedTintColor), LayoutUtils.parseColor(style.tintColor)});
        bottomNavigationView.setItemTextColor(colors);
        bottomNavigationView.setItemIconTintList(colors);
        bottomNavigationView.setBackgroundColor(LayoutUtils.parseColor(style.backgroundColor));
    }

    private void openTab(FirebaseTabBarConfigurationOption option) {
        BaseActivity activity = (BaseActivity) requireActivity();
        FragmentManager fragmentManager = getChildFragmentManager();
        if (TAB_MY_CARD.equals(option.type) && activity.getVisibleFragment(fragmentManager) instanceof MyCardFragment) {
            // A tap on the tab of the MyCard page on top is handed to that page.
            activity.openMyCardFragment(fragmentManager, null);
            return;
        }
        // Pops every entry above the one named RessortPagerFragment.TAG but keeps that one (flag
        // 0). Each tab's screen therefore replaces the one before it instead of stacking on it.
        fragmentManager.popBackStack(RessortPagerFragment.TAG, 0);
        switch (option.type) {
            case TAB_RESSORTS:
                // The pop above already shows the pager again, so only the active structure tab is
                // reset.
                setActiveBottomNavigationTab(null);
                break;
            case TAB_RESSORT:
                // Set before the ressort opens, so the sub-ressort choices are looked up in that
                // ressort's tab.
                setActiveBottomNavigationTab(option.ressortId);
                activity.openRessortFragmentFromMainFragment(fragmentManager, option.ressortId, option.title);
                break;
            case TAB_PROFILE:
                openProfile(activity, fragmentManager);
                break;
            case TAB_MY_CONTENT:
                activity.openMyContentFromMainFragment(fragmentManager);
                break;
            case TAB_MY_CARD:
                activity.openMyCardFragment(fragmentManager, null);
                break;
            case TAB_SCANNER:
                // Offers every scanner type.
                activity.openScannerFragment(fragmentManager, ScannerType.values());
                break;
            default:
                break;
        }
    }

    /**
     * Makes the structure tab of the shown ressorts the active one, which the sub-ressort choices
     * are looked up in: the pager's tab (the first), or for a single ressort the tab whose top menu
     * lists it. Nothing changes before the structure is loaded.
     */
    private void setActiveBottomNavigationTab(@Nullable String ressortId) {
        Structure structure = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class)
                .currentAppStructureLiveData.getValue();
        if (structure == null) {
            return;
        }
        // With no id the first tab is chosen, and with an id the first tab that lists it. A
        // ressort that no tab lists leaves the active tab unchanged.
        for (Tab tab : structure.tabs) {
            if (ressortId == null) {
                RessortPagerViewModel.activeBottomNavigationTab = tab;
                return;
            }
            for (StructureRessort ressort : tab.getTopmenu()) {
                if (ressortId.equals(ressort.id)) {
                    RessortPagerViewModel.activeBottomNavigationTab = tab;
                    return;
                }
            }
        }
    }

    /**
     * The logged-in profile for a logged-in user, otherwise the login offer.
     */
    private void openProfile(BaseActivity activity, FragmentManager fragmentManager) {
        UserRepository userRepository = App.getComponent().getDataModule().getUserRepository();
        // Without a repository the user counts as logged out.
        User user = userRepository != null ? userRepository.getCurrentUser() : null;
        if (user != null) {
            activity.openMyProfileLoggedInFragment(fragmentManager, user.userFirstName,
                    ConfigurationManager.getInstance().isUserActiveSubscription());
        } else {
            activity.openMyProfileFragmentFromMainFragment(fragmentManager);
        }
    }

    /**
     * After a login, logout or purchase an open profile tab is opened again, so that it shows the
     * user's state.
     */
    @Override
    public void refreshContent() {
        BaseActivity activity = (BaseActivity) requireActivity();
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment visibleFragment = activity.getVisibleFragment(fragmentManager);
        if (visibleFragment instanceof MyProfileLoggedInFragment || visibleFragment instanceof MyProfileNotLoggedInFragment) {
            // Pops the old profile screen first, so the new one replaces it instead of stacking on
            // it.
            fragmentManager.popBackStack(RessortPagerFragment.TAG, 0);
            openProfile(activity, fragmentManager);
        }
    }

    private void observeMainViewModel(MainViewModel mainViewModel, BaseActivity activity) {
        observeNewValues(mainViewModel.drawerOpenActionLiveData, open -> {
            if (open) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                closeDrawer();
            }
        });
        mainViewModel.openMyCardScannerLiveData.observe(getViewLifecycleOwner(),
                nothing -> activity.openScannerFragment(getChildFragmentManager(), ScannerType.values()));
        // Observed with its current value. A repeat delivery finds no link, because the activity
        // hands the link out once.
        mainViewModel.onFirebaseLinkLiveData.observe(getViewLifecycleOwner(), nothing -> {
            // The activity hands the link out once.
            Uri firebaseDeepLink = ((MainActivity) activity).getFirebaseDeepLink();
            if (firebaseDeepLink != null) {
                activity.openLinkInModal(firebaseDeepLink.toString(), false);
            }
        });
        observeNewValues(mainViewModel.onLocalEditionChange, duringOnboarding -> {
            // Structure, ressorts, login and the caches all belong to an edition, and the caches
            // know nothing of editions: a restart loads everything anew for the chosen one. During
            // the onboarding nothing is loaded yet; it loads the content itself when it ends.
            if (!duringOnboarding) {
                activity.restartApp();
            }
        });
    }

    /**
     * Observes only values set from now on: a LiveData hands a new observer its current value,
     * which was meant for an earlier screen.
     */
    private <T> void observeNewValues(LiveData<T> liveData, Observer<T> observer) {
        // An array, so the lambda can change it. It skips the first callback only when a non-null
        // value is already held. Example: with true already set, that true is dropped and the next
        // value passes.
        final boolean[] skipCurrentValue = {liveData.getValue() != null};
        liveData.observe(getViewLifecycleOwner(), value -> {
            if (skipCurrentValue[0]) {
                skipCurrentValue[0] = false;
            } else {
                observer.onChanged(value);
            }
        });
    }

    public boolean isDrawerOpened() {
        // Valid only once the view exists, because drawerLayout is set in onCreateView.
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void toggleDrawer() {
        if (isDrawerOpened()) {
            closeDrawer();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
