/*
 * Retrofit GET to any caller-supplied URL, returning the raw, unparsed response with its status as
 * a Single.
 */
package de.fenrevia.funke_newsapp.data.api.service;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * RessortService
 * - for accessing ressortJson, ressortHtml
 */

public interface RessortService {

    @GET
    Single<Response<ResponseBody>> getRessort(@Url String url);
}
