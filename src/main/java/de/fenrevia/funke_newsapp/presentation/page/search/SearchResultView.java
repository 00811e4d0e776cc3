/*
 * Receives the result model and the refresh state. openArticle gets the search term, the tapped
 * position and the result ressorts that the position refers to.
 */
package de.fenrevia.funke_newsapp.presentation.page.search;

import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

import java.util.List;

/**
 * Implemented by SearchResultFragment; SearchResultPresenter draws the results into it.
 */
interface SearchResultView extends PresenterView {

    void draw(RessortModel ressortModel);

    void drawRefreshLayout(boolean isRefreshing);

    void openArticle(String searchTerm, int position, List<Ressort> ressorts);
}
