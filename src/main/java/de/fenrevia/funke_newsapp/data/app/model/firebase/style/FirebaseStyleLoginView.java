/*
 * One raw colour string under the key passwordSecureImageTintColor; it is null when the key is
 * absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Style of the login form.
 */
public class FirebaseStyleLoginView {

    @Expose
    @SerializedName("passwordSecureImageTintColor")
    public String passwordSecureImageTintColor;
}
