/*
 * Loads one ressort page from RessortService and turns the HTTP response into a RootRessort,
 * choosing the path by the Content-Type header. JSON bodies are parsed with Gson and converted by
 * RessortTransformer. HTML bodies are kept as raw text, together with the page URL, in a
 * RootRessort that has no ressorts. Any other content type makes the Single fail.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.data.api.model.ressort.ApiRessort;
import de.fenrevia.funke_newsapp.data.api.service.RessortService;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.transformer.RessortTransformer;

import io.reactivex.Single;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RessortCloud {

    private final RessortService service;

    public RessortCloud(RessortService service) {
        this.service = service;
    }

    Single<RootRessort> get(String baseUrl, String ressortId) {
        // "home" maps to the base URL plus a slash; any other id is appended as a path segment, so
        // base "b" and id "sport" give "b/sport/".
        String pageUrl = ressortId.equals("home") ? String.format("%s/", baseUrl) : String.format("%s/%s/", baseUrl, ressortId);
        // the response is either json ressort data or an html page, depending on its Content-Type
        return service.getRessort(pageUrl)
                .flatMap(response -> {
                    // contains() is used rather than equals() so that parameters still match, for
                    // example "application/json; charset=utf-8".
                    String contentType = response.headers().get("Content-Type");

                    if (contentType != null && contentType.contains("application/json")) {
                        return handleJsonResponse(response, ressortId);
                    } else if (contentType != null && contentType.contains("text/html")) {
                        return handleHtmlResponse(response, pageUrl);
                    } else {
                        return Single.error(new IllegalArgumentException("Unsupported Content-Type: " + contentType));
                    }
                });
    }

    /**
     * Try-with-resources closes the body once it has been read; the body is read only on
     * subscription because of fromCallable.
     */
    private Single<RootRessort> handleJsonResponse(Response<ResponseBody> response, String ressortId) {
        return Single.fromCallable(() -> {
            try (ResponseBody body = response.body()) {
                if (body == null) {
                    return null;
                }
                // string() reads the whole body into memory, and a body can be consumed only once.
                String json = body.string();
                ApiRessort apiRessort = parseJson(json);
                return RessortTransformer.transform(apiRessort, ressortId);
            }
        });
    }

    /**
     * A new Gson instance is built for each response; it uses default field mapping onto
     * ApiRessort.
     */
    private ApiRessort parseJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ApiRessort.class);
    }

    private Single<RootRessort> handleHtmlResponse(Response<ResponseBody> response, String pageUrl) {
        return Single.create(emitter -> {
            try (ResponseBody body = response.body()) {
                if (body == null) {
                    // An error status leaves no body, so the Single fails with the status.
                    emitter.onError(new IOException("HTTP " + response.code()));
                    return;
                }

                String html = body.string();
                // Ids, ivw and ad zone are left empty and the ressort list is empty, so the
                // repository treats this result as an HTML page carrying pageUrl and the HTML
                // text.
                RootRessort rootRessort = new RootRessort("", "", "", new ArrayList<>(), pageUrl, html);
                emitter.onSuccess(rootRessort);
            } catch (IOException e) {
                emitter.onError(e);
            }
        });
    }
}
