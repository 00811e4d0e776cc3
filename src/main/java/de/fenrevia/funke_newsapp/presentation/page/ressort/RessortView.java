/*
 * Lets RessortPresenter read the page's title, bundle id and flags through the getters. The other
 * methods receive the style config, the cell config, the progress and refresh states and the
 * finished RessortModel.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressort;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleRessortView;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

/**
 * Contract between RessortPresenter and a ressort page; the implementer must also be a
 * LifecycleOwner, since the presenter observes with it.
 */
public interface RessortView extends PresenterView {

    void onRessortConfigAvailable(FirebaseStyleRessortView ressortConfig);

    void onArticleFontSizeChange();

    String getRessortTitle();

    String getRessortBundleId();

    String getBundleTitle();

    boolean getRessortHeaderFooterVisibility();

    boolean areRessortsForStartPage();

    void showProgress();

    void hideProgress();

    void setRessortMark(boolean isRessortMarkActive);

    void setConfigOnAdapter(ConfigurationManager.RessortCellConfig ressortCellConfig);

    void drawRefreshLayout(boolean refreshing);

    void draw(RessortModel model);
}
