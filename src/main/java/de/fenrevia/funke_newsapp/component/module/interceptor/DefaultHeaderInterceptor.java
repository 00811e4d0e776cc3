package de.fenrevia.funke_newsapp.component.module.interceptor;

import androidx.annotation.NonNull;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the User-Agent from the loaded config (stored under "User-Agent" by FirebaseRepository)
 * with every backend request; without a stored value the request goes out unchanged.
 */
public class DefaultHeaderInterceptor implements Interceptor {

    private static final String USER_AGENT = "User-Agent";

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        String userAgent = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously(USER_AGENT);
        Request request = chain.request();
        // A missing key reads as KEY_NOT_FOUND rather than null, so that marker is checked too and
        // never sent.
        if (userAgent != null && !userAgent.isEmpty() && !userAgent.equals(SharedPreferencesModule.KEY_NOT_FOUND)) {
            // header() replaces any User-Agent the caller already set instead of adding a second
            // one.
            request = request.newBuilder().header(USER_AGENT, userAgent).build();
        }
        return chain.proceed(request);
    }
}
