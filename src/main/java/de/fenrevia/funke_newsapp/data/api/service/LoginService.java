package de.fenrevia.funke_newsapp.data.api.service;

import de.fenrevia.funke_newsapp.data.api.model.login.ApiLogin;
import de.fenrevia.funke_newsapp.data.api.postmodel.LoginPostModel;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * LoginService
 * - for logging in with user name and password
 */

public interface LoginService {

    /**
     * Sends the credentials as a JSON body.
     */
    @POST
    Single<ApiLogin> login(@Url String endpoint, @Body LoginPostModel loginPostModel);

    /**
     * Sends the credentials as form fields, for editions whose login expects them url-encoded.
     */
    @FormUrlEncoded
    @POST
    Single<ApiLogin> loginUrlEncoded(@Url String endpoint, @FieldMap Map<String, String> fields);
}
