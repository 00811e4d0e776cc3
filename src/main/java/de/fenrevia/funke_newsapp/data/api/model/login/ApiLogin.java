package de.fenrevia.funke_newsapp.data.api.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the login endpoint.
 */
public class ApiLogin {

    /**
     * Null when the answer lacks this key, because Gson fills only the fields it finds.
     */
    @Expose
    @SerializedName("accessToken")
    public String accessToken;
}
