package de.fenrevia.funke_newsapp.presentation.page.updateapp;

import de.fenrevia.funke_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

/**
 * Contract between the forced update screen and its presenter.
 */
interface UpdateAppView extends PresenterView {

    /**
     * Implementations draw only from the given model; the interface itself holds no screen state.
     */
    void draw(UpdateAppViewModel updateAppViewModel);

    void openPlayStore();
}
