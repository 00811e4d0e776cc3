/*
 * Keeps the rating prompt's state in shared preferences. setArticleRead counts articles through
 * the app component's preferences, and checkIntervalAndMaybeShowRatingPopup compares that count
 * and the days since a stored start time against the remote config. When both thresholds are met,
 * it resets both values and shows the dialog. Tapping rate stores a flag that ends all later
 * prompts.
 */
package de.fenrevia.funke_newsapp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigAppRate;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.concurrent.TimeUnit;

/**
 * Asks the user to rate the app in the Play Store once enough articles were read and enough days
 * passed (both from the config). After "rate" it never asks again; each time it asks, the
 * counting starts anew.
 */
public class AppRate {

    private static final String KEY_ARTICLES_READ = "app_rate_articles_read";
    private static final String KEY_COUNTING_SINCE = "app_rate_counting_since";
    private static final String KEY_RATED = "app_rate_rated";
    private static final String KEY_USER_LOGGED_IN = "app_rate_user_logged_in";

    private final ConfigurationManager.AppRatingConfig appRatingConfig;
    private final Context context;
    private final SharedPreferencesModule sharedPreferencesModule;

    public AppRate(ConfigurationManager.AppRatingConfig appRatingConfig, Context context, SharedPreferencesModule sharedPreferencesModule) {
        this.appRatingConfig = appRatingConfig;
        this.context = context;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    public static void setArticleRead() {
        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        // Each call adds one to the stored count, which the check compares with
        // articlesReadUntilPrompt and resets to 0 when it prompts.
        prefs.putLongSynchronously(KEY_ARTICLES_READ, prefs.getLongSynchronously(KEY_ARTICLES_READ) + 1);
    }

    public static void setUserLoginStatus(boolean isLoggedIn) {
        App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously(KEY_USER_LOGGED_IN, isLoggedIn);
    }

    public void checkIntervalAndMaybeShowRatingPopup() {
        FirebaseConfigAppRate config = appRatingConfig.getFirebaseConfigAppRate();
        // A missing or disabled config, or an earlier tap on rate, ends the check before any
        // preference is written.
        if (config == null || !config.enabled || sharedPreferencesModule.getBooleanSynchronously(KEY_RATED)) {
            return;
        }
        long now = System.currentTimeMillis();
        long countingSince = sharedPreferencesModule.getLongSynchronously(KEY_COUNTING_SINCE);
        // A start time of 0 means none is stored yet. The first check records now, so daysCounted
        // is 0 and no prompt appears unless daysUntilPrompt is 0 or less.
        if (countingSince == 0) {
            sharedPreferencesModule.putLongSynchronously(KEY_COUNTING_SINCE, now);
            countingSince = now;
        }
        // toDays truncates: 47 hours give 1 day, so with daysUntilPrompt 2 the prompt still waits.
        long daysCounted = TimeUnit.MILLISECONDS.toDays(now - countingSince);
        long articlesRead = sharedPreferencesModule.getLongSynchronously(KEY_ARTICLES_READ);
        // Both thresholds must be reached. For example, 10 articles after 3 days, with thresholds
        // 5 and 7, still return here.
        if (articlesRead < config.articlesReadUntilPrompt || daysCounted < config.daysUntilPrompt) {
            return;
        }

        // The counters restart before the dialog shows, so tapping later or dismissing it starts a
        // fresh period from now.
        sharedPreferencesModule.putLongSynchronously(KEY_ARTICLES_READ, 0);
        sharedPreferencesModule.putLongSynchronously(KEY_COUNTING_SINCE, now);
        new AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.rateButtonText, (dialog, which) -> {
                    // The flag is stored before the store page opens, so the prompt stays off even
                    // if opening the page fails.
                    sharedPreferencesModule.putBooleanSynchronously(KEY_RATED, true);
                    openStorePage();
                })
                .setNegativeButton(config.laterButtonText, null)
                .show();
    }

    /**
     * Opens the app's page in the Play Store app, or on the web when the store app is missing.
     */
    private void openStorePage() {
        String packageName = context.getPackageName();
        try {
            // If no app handles the market scheme, ActivityNotFoundException leads to the web page
            // for the same package id.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
