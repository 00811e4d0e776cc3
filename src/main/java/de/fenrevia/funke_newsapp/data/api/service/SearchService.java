package de.fenrevia.funke_newsapp.data.api.service;

import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * SearchService
 * - for searching articles
 */

public interface SearchService {

    /**
     * The url is the edition's search url with the url-encoded term appended; the answer is the
     * teasers of the articles found.
     */
    @GET
    Single<List<RessortComponentTeaser>> search(@Url String url);
}
