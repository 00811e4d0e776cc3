/*
 * Declares what a drawer screen offers its presenter, on top of PresenterView. The presenter can
 * ask it to navigate to ressorts, search, bookmarks, purchases, the push inbox, notifications,
 * consent, tracking, the Play Store or a browser. It can also ask the screen to render a
 * DrawerViewModel and to switch tab backgrounds, search visibility or the staging flag. It can
 * query the current BaseActivity and two tab titles. The interface holds no state and has no
 * default methods, so all behavior lives in the implementing class.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.os.Bundle;

import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;

interface DrawerView extends PresenterView {

    void openRessortOrSubressort(Bundle bundle);

    void openArticleFontSizeChangeScreen();

    void forwardDrawerCloseAction();

    void openSearch();

    void showOrHideSearch(Boolean showSearch);

    void openConsentScreen();

    BaseActivity getCurrentActivity();

    void draw(DrawerViewModel drawerViewModel);

    void changeSelectedTabBackground(String title);

    void openTracking();

    void logout();

    void setStagingOrLive(boolean isStaging);

    void openPurchaseFragment();

    void openInApp(String title, String url);

    void openBookmarksScreen(String currentTitle);

    void openTitleSelection();

    void hideKeyBoardOnMenuItemClicked();

    void openPinAlert();

    void openPushInboxFragment();

    void openNotificationFragment();

    void manageSubscriptions();

    void openGooglePlayStore(String packageName);

    void openInBrowser(String shareLink);

    String getRessortsTabTitle();

    String getSettingsTabTitle();


    void openLoginInBrowser(User user);
}
