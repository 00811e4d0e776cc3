/*
 * Keeps no state beyond the attached view. attach builds the view model from the update config
 * each time it is called, and onClick reacts only to the update button.
 */
package de.fenrevia.funke_newsapp.presentation.page.updateapp;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

/**
 * Draws the forced update texts from the remote config and sends the update button to the store.
 */
public class UpdateAppPresenter implements Presenter<UpdateAppView> {

    private UpdateAppView view;

    @Override
    public void attach(UpdateAppView view) {
        this.view = view;
        // The config is read on every attach, so a changed title or description shows the next
        // time a view attaches.
        ConfigurationManager.UpdateAppConfig config = ConfigurationManager.createUpdateAppConfig();
        view.draw(new UpdateAppViewModel(config.getTitle(), config.getDescription(), config.getStyleModelView()));
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void onClick(Clickable clickable) {
        // The null check means a click that arrives after detach does nothing. Any other id is
        // ignored.
        if (clickable.id == R.id.update_app_button && view != null) {
            view.openPlayStore();
        }
    }
}
