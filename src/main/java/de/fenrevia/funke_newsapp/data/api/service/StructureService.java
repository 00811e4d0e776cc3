/*
 * Retrofit GET to any caller-supplied URL whose body the configured converter turns into one
 * ApiStructure, emitted as a Single.
 */
package de.fenrevia.funke_newsapp.data.api.service;

import de.fenrevia.funke_newsapp.data.api.model.structure.ApiStructure;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * StructureService
 * - for accessing ressortStructure
 */

public interface StructureService {

    @GET
    Single<ApiStructure> fetchStructure(@Url String url);
}
