/*
 * Keeps the web view cookie store in line with the custom cookies listed in the remote config. A
 * single lazily created instance refreshes its cookie config from the remote data holder on every
 * getInstance call. adjustCookies then blanks cookies that were configured in the last run but are
 * not any more. It writes each configured cookie with values taken from the signed-in user, and
 * stores the current cookie names in shared preferences for the next run. Each cookie goes to the
 * main cookie domain and to every additional domain.
 */
package de.fenrevia.funke_newsapp.util;

import android.webkit.CookieManager;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCustomCookie;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import net.openid.appauth.AuthState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public final class CookieHelper {
	/**
	 * Shared instance, set only by init, which requires the remote data holder.
	 */
	private static CookieHelper cookieHelper;
	/**
	 * Placeholder keys that may appear in a cookie's configured value; getCookiesValue replaces
	 * them with user data.
	 */
	private static final String COOKIE_USER_USER_ID = "user.userId";
	private static final String COOKIE_USER_IS_SUBSCRIBED = "user.isSubscribed";
	private static final String COOKIE_LOGIN_ACCESS_TOKEN = "login.accessToken";
	/**
	 * Preference key that holds the cookie names written in the last run.
	 */
	private static final String COOKIE_LAST_CUSTOM_COOKIES = "last_custom_cookies";
	public ConfigurationManager.CookieConfig cookieConfig;

	public static void init() {
		Timber.d("Trying to initialise CookieHelper");
		// Without the remote data holder no instance is created, and a later getInstance call
		// tries again.
		if(App.getFirebaseDataHolder() == null) {
			Timber.e(new Throwable("Failed to initialise CookieHelper - No firebase data holder present."));
			return;
		}
		if (cookieHelper != null) {
			Timber.d(new Throwable("CookieHelper is already initialised"));
			return;
		}
		cookieHelper = new CookieHelper();
		Timber.d("CookieHelper successfully initialised.");
	}

	public static CookieHelper getInstance() {
		if (cookieHelper == null) {
			Timber.e(new Throwable("CookieHelper is not initialised."));
			init();
		}
		// Refreshed on every access, so the config follows the latest remote data.
		cookieHelper.updateCookieConfig();
		return cookieHelper;
	}

	private void updateCookieConfig() {
		cookieConfig = getCookieConfig();
	}

	public void adjustCookies() {
		setConfigurableCookies();
	}

	private ConfigurationManager.CookieConfig getCookieConfig() {
		FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
		if (firebaseDataHolder != null) {
			return new ConfigurationManager.CookieConfig(firebaseDataHolder.config.cookieDomain, firebaseDataHolder.config.userStatusTrackingCookie, firebaseDataHolder.config.cookieDomains, firebaseDataHolder.config.userDataCookiesEnabled, firebaseDataHolder.config.customCookies);
		} else {
			// With no data holder the previous config is kept, which is null before the first
			// successful read.
			return cookieConfig;
		}
	}

	private void setConfigurableCookies() {
		SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
		CookieManager cookieManager = CookieManager.getInstance();
		// Cookies dropped from the config are cleared first, then the configured ones are written
		// with the signed-in user's values; the current list is saved afterwards so the next run
		// can compare.
		removeUnneededCustomCookies(prefs, cookieManager);
		// The access token is null when there is no auth controller or no auth state.
		AuthState authState = App.getAuthController() != null ? App.getAuthController().getAuthState() : null;
		addCustomCookies(authState != null ? authState.getAccessToken() : null, cookieManager);
		saveCustomCookies(prefs);
	}

	private void addCustomCookies(String accessToken, CookieManager cookieManager) {
		// Nothing is written or flushed when no custom cookies are configured.
		if (cookieConfig.getCustomCookies().size() > 0) {
			final User currentUser = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
			for (final FirebaseConfigCustomCookie cookie : cookieConfig.getCustomCookies()) {
				StringBuilder cookieValues = new StringBuilder();
				// Cookies whose configured value is missing or empty are skipped entirely.
				if (cookie.value != null && cookie.value.isEmpty() == false) {
					// A comma-separated value resolves each key on its own, and each non-empty
					// result gets a leading comma. With userId 42 and isSubscribed true,
					// "user.userId,user.isSubscribed" becomes ",42,true".
					if (cookie.value.contains(",")) {
						String[] arrayValues = cookie.value.split(",");
						for (final String value : arrayValues) {
							final String cookiesValue = getCookiesValue(value, currentUser, accessToken);
							if (cookiesValue != null && cookiesValue.isEmpty() == false) {
								cookieValues.append(String.format(",%s", cookiesValue));
							}
						}
					} else {
						final String cookiesValue = getCookiesValue(cookie.value, currentUser, accessToken);
						if (cookiesValue !=null && cookiesValue.isEmpty() == false) {
							cookieValues.append(cookiesValue);
						}
					}
					// Written even when every key resolved to empty, which gives "name=" for a
					// signed-out user.
					final String cookieString = String.format("%s=%s", cookie.name, cookieValues.toString());
					cookieManager.setCookie(cookieConfig.getCookieDomain(), cookieString);
					setCookieToAdditionalDomains(cookieString, cookieConfig.getAdditionalCookieDomains(), cookieManager);
				}
			}
			// flush writes the cookie changes to persistent storage.
			cookieManager.flush();
		}
	}

	private void removeUnneededCustomCookies(SharedPreferencesModule prefs, CookieManager cookieManager) {
		final List<String> currentCookies = new ArrayList<>();
		for (final FirebaseConfigCustomCookie cookie : cookieConfig.getCustomCookies()) {
			currentCookies.add(cookie.name);
		}
		final Set<String> currentCookiesSet = new HashSet<>(currentCookies);
		final Set<String> toBeDeleted = prefs.getSetSynchronously(COOKIE_LAST_CUSTOM_COOKIES);
		// The names saved in the last run, minus the current names, are the stale cookies; each is
		// overwritten with an empty value on all domains.
		if (toBeDeleted != null && toBeDeleted.isEmpty() == false) {
			toBeDeleted.removeAll(currentCookiesSet);
			for (String name : toBeDeleted) {
				final String cookieString = String.format("%s=%s", name, "");
				cookieManager.setCookie(cookieConfig.getCookieDomain(), cookieString);
				setCookieToAdditionalDomains(cookieString, cookieConfig.getAdditionalCookieDomains(), cookieManager);
			}
		}
		cookieManager.flush();
	}

	private void setCookieToAdditionalDomains(final String cookieString, final List<String> domains, final CookieManager cookieManager) {
		for (final String domain : domains) {
			cookieManager.setCookie(domain, cookieString);
		}
	}

	private void saveCustomCookies(SharedPreferencesModule prefs) {
		List<String> customCookieList = new ArrayList<>();
		for (FirebaseConfigCustomCookie cookie : cookieConfig.getCustomCookies()) {
			customCookieList.add(cookie.name);
		}
		Set customCookies = new HashSet(customCookieList);
		// Saved after the cookies are written, so the next adjustCookies can compare against this
		// list.
		prefs.putSetSynchronously(COOKIE_LAST_CUSTOM_COOKIES, customCookies);
	}

	private String getCookiesValue(String value, User currentUser, String accessToken) {
		// Every key resolves to an empty string unless a user, a value and a real access token are
		// all present. The KEY_NOT_FOUND sentinel counts as no token, and unknown keys also give
		// an empty string.
		if (currentUser != null && value != null && accessToken != null && accessToken.equals(SharedPreferencesModule.KEY_NOT_FOUND) == false) {
			switch (value) {
				case COOKIE_USER_USER_ID:
					return currentUser.userId;
				case COOKIE_USER_IS_SUBSCRIBED:
					return Boolean.toString(currentUser.isSubscribed);
				case COOKIE_LOGIN_ACCESS_TOKEN:
					return accessToken;
				default:
					return "";
			}
		}
		return "";
	}
}
