package de.fenrevia.funke_newsapp.presentation.page.maintenance

import android.net.Uri

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule

/**
 * Remote commands sent as the URL of a CleverPush notification, in the app's deep-link scheme:
 * - `newsapp://maintenance?start=<epoch seconds>&end=<epoch seconds>&title=<text>&message=<text>`
 *   announces a maintenance window (title and message are optional);
 * - `newsapp://reloadconfig` makes the app restart and load the remote config anew.
 * A planned maintenance is kept in the app's preferences until a later one replaces it.
 */
class MaintenancePresenter {

    companion object {
        private const val MAINTENANCE_HOST = "maintenance"
        private const val RELOAD_CONFIG_HOST = "reloadconfig"
        private const val PLANNED_MAINTENANCE_KEY = "plannedMaintenanceConfig"

        /**
         * The command a notification URL holds, or null for any other URL. The second value is
         * true for a command URL: it is no news, so App sends no "notification received"
         * broadcast for it.
         */
        fun createConfig(url: String): Pair<IRemoteCommand?, Boolean> {
            val uri = Uri.parse(url)
            // Only the scheme is compared, and it is taken from the deep-link string resource.
            // Command URLs therefore follow that resource.
            val commandScheme = Uri.parse(App.getApplication().getString(R.string.deeplink_schema)).scheme
            if (uri.scheme != commandScheme) {
                return Pair(null, false)
            }
            return when (uri.host) {
                MAINTENANCE_HOST -> {
                    val start = uri.getQueryParameter("start")?.toLongOrNull()
                    val end = uri.getQueryParameter("end")?.toLongOrNull()
                    val config = if (start != null && end != null) {
                        // The URL carries seconds and the config stores milliseconds. For example,
                        // start=60&end=120 becomes 60000..120000.
                        PlannedMaintenanceConfig(start * 1000, end * 1000,
                            uri.getQueryParameter("title"), uri.getQueryParameter("message"))
                    } else {
                        // A maintenance URL whose start or end is missing or not a number still
                        // counts as a command (true). It yields no config and no news broadcast.
                        null
                    }
                    Pair(config, true)
                }
                RELOAD_CONFIG_HOST -> Pair(ReloadFirebaseConfig, true)
                else -> Pair(null, false)
            }
        }

        /**
         * There is one preference key, so each save replaces the previous planned maintenance.
         */
        fun saveConfig(config: PlannedMaintenanceConfig) {
            App.getComponent().dataModule.sharedPreferencesModule
                .putStringSynchronously(PLANNED_MAINTENANCE_KEY, Gson().toJson(config))
        }

        /**
         * The saved maintenance while its window is current, otherwise null.
         */
        fun cachedConfig(): PlannedMaintenanceConfig? {
            val json = App.getComponent().dataModule.sharedPreferencesModule
                .getStringSynchronously(PLANNED_MAINTENANCE_KEY)
            // Nothing has been saved yet.
            if (json == SharedPreferencesModule.KEY_NOT_FOUND) {
                return null
            }
            val config = Gson().fromJson(json, PlannedMaintenanceConfig::class.java)
            // A window that is outside now, whether not started or over, gives null but stays
            // stored. A window saved ahead of time becomes current later without a new save.
            return if (config.isCurrent()) config else null
        }
    }
}
