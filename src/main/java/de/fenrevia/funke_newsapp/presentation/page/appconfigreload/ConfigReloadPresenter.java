package de.fenrevia.funke_newsapp.presentation.page.appconfigreload;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.ConfigReloadSettings;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

/**
 * Reloads the remote config by restarting the app once configReloadSettings.timeInterval seconds
 * have passed since the config was last loaded. The splash loads the config and marks the time.
 */
public class ConfigReloadPresenter implements Presenter<ConfigReloadView> {

    private static final String CONFIG_RELOADED_AT_KEY = "configReloadedAt";

    public void markConfigReloaded() {
        // Written synchronously, so a restart right after this still reads the new time.
        getPreferences().putLongSynchronously(CONFIG_RELOADED_AT_KEY, System.currentTimeMillis());
    }

    /**
     * Without an interval nothing happens. A notification the user has just tapped holds the
     * restart back once (App's isAppReadyForRestartIfNeeded), so the article it opens is not
     * thrown away; the next check may restart.
     */
    @Override
    public void attach(ConfigReloadView view) {
        // Assumes the config has loaded. Only configReloadSettings and its interval may be
        // missing.
        ConfigReloadSettings settings = App.getFirebaseDataHolder().config.configReloadSettings;
        if (settings == null || settings.getTimeInterval() == null) {
            return;
        }
        long reloadedAt = getPreferences().getLongSynchronously(CONFIG_RELOADED_AT_KEY);
        // Seconds to milliseconds: 3600 gives 3,600,000.
        long intervalMs = (long) (settings.getTimeInterval() * 1000);
        // Also true when the clock was set back before reloadedAt, since the difference is then
        // negative.
        if (System.currentTimeMillis() - reloadedAt < intervalMs) {
            return;
        }
        App app = App.getApplication();
        if (app.isAppReadyForRestartIfNeeded) {
            view.restartApp();
        } else {
            app.isAppReadyForRestartIfNeeded = true;
        }
    }

    @Override
    public void detach() {
    }

    @Override
    public void onClick(Clickable clickable) {
    }

    private SharedPreferencesModule getPreferences() {
        return App.getComponent().getDataModule().getSharedPreferencesModule();
    }
}
