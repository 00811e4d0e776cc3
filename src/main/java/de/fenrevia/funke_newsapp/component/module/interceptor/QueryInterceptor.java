package de.fenrevia.funke_newsapp.component.module.interceptor;

import androidx.annotation.NonNull;

import de.fenrevia.funke_newsapp.FlavorConfiguration;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the flavor's backend version as query parameter "version" to every backend request,
 * unless the flavor excludes versioning or has no version.
 */
public class QueryInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The configuration is looked up on every request, so the interceptor keeps no flavor
        // state of its own.
        FlavorConfiguration configuration = FlavorConfigurator.Companion.configuration();
        String version = configuration.backendVersion();
        if (configuration.shouldExcludeVersioning() || version.isEmpty()) {
            return chain.proceed(chain.request());
        }
        // addQueryParameter appends and percent-encodes. For example, /a?b=1 becomes
        // /a?b=1&version=2.1. An existing version parameter is kept, not replaced.
        HttpUrl url = chain.request().url().newBuilder().addQueryParameter("version", version).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
