package de.fenrevia.funke_newsapp.util;

import de.fenrevia.funke_newsapp.BuildConfig;

import timber.log.Timber;

/**
 * Debug logging through Timber; silent unless the build enables logcat logging.
 */
public class LogUtils {

    public static void log(String message) {
        // A build-time constant: when it is false nothing is logged, even if a Timber tree is
        // planted.
        if (BuildConfig.LOGCAT_LOGGING_ENABLED) {
            Timber.d(message);
        }
    }

    public static void log(Exception exception) {
        if (BuildConfig.LOGCAT_LOGGING_ENABLED) {
            // Timber.d with only a throwable logs its stack trace and no extra message.
            Timber.d(exception);
        }
    }

    /**
     * Logs the lifecycle of the live-data objects (view models, presenters).
     */
    public static void logLive(String message) {
        if (BuildConfig.LOGCAT_LOGGING_ENABLED) {
            Timber.tag("LiveData").d(message);
        }
    }
}
