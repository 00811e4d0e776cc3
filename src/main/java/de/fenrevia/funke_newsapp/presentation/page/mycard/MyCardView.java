package de.fenrevia.funke_newsapp.presentation.page.mycard;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

/**
 * View side of MyCardPresenter: the MyCard web area with its own back history.
 */
interface MyCardView extends PresenterView {
    /**
     * The header's back arrow was tapped: go one page back in the MyCard history.
     */
    void backButtonClicked();

    void loadUrl(String url);
}
