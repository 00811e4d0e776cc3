package de.fenrevia.funke_newsapp.presentation.page.appconfigreload;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

/**
 * A screen that can restart the app, so that the remote config is loaded anew.
 */
public interface ConfigReloadView extends PresenterView {

    /**
     * ConfigReloadPresenter calls this once the interval has passed.
     */
    void restartApp();
}
