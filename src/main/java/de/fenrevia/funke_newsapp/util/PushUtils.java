/*
 * Helpers for push-related sharing and notification settings. refineShareUrl tidies a content URL
 * for sharing by reusing LayoutUtils.removeUnwantedDoubleSlashes and then stripping path fragments
 * listed by the active flavor configuration. areNotificationsEnabledInOS reports whether the OS
 * would show the app's notifications, including per-channel blocks on Oreo and later.
 */
package de.fenrevia.funke_newsapp.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

import de.fenrevia.funke_newsapp.FlavorConfiguration;

public class PushUtils {
    public static String refineShareUrl(String contentUrl) {
        //removing unwanted double-slashes in shareUrl:
        if(contentUrl!=null && !contentUrl.isEmpty() && (contentUrl.startsWith("https://") || contentUrl.startsWith("http://") || contentUrl.length() > 8)) {
            contentUrl = LayoutUtils.removeUnwantedDoubleSlashes(contentUrl);
        }

        FlavorConfiguration flavorConfiguration = FlavorConfigurator.Companion.configuration();
        if (contentUrl != null) {
            String[] pathsToRemove = flavorConfiguration.shareUrlPathsToRemove();
            // Each configured fragment is removed wherever it occurs, in array order; a null URL
            // skips this step and is returned as null.
            for (String pathToRemove : pathsToRemove) {
                contentUrl = contentUrl.replace(pathToRemove, "");
            }
        }
        return contentUrl;
    }

    public static boolean areNotificationsEnabledInOS(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean allNotificationsEnabled = notificationManager.areNotificationsEnabled();
            // If all notifications are enabled, check if particular channels have been disabled by the user
            if (allNotificationsEnabled) {
                // Returns false as soon as one of the app's channels is blocked (IMPORTANCE_NONE);
                // an app with no channels counts as enabled.
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                for (NotificationChannel notificationChannel : notificationChannels) {
                    if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        // Below Oreo there are no channels, so only the app-wide switch is checked.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(act);
        // If < Oreo, check if we have app-level permission to display notifications.
        return notificationManagerCompat.areNotificationsEnabled();
    }
}
