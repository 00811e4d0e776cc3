/*
 * Declares the callbacks RessortPagerPresenter makes on its view: tab styling, reading the current
 * page's title, drawing the ressort list, showing the rating dialog and showing maintenance.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleTabLayout;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.List;

public interface RessortPagerView  extends PresenterView {

    void setUpTabStyle(FirebaseStyleTabLayout firebaseStyleTabLayout);

    String getViewPagersCurrentItem();

    /**
     * isFirstStart is true for the first successful draw, which builds the adapter; later calls
     * only replace the data.
     */
    void drawAdapter(List<RessortItemViewModel> ressortItemsFlat, boolean isFirstStart);
    void maybeShowRatingDialog(ConfigurationManager.AppRatingConfig appRatingConfig);

    void showMaintenance();
}
