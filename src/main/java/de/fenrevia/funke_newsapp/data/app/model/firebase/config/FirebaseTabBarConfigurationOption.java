package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tab of the bottom tab bar. type is "ressorts", "ressort" (with ressortId), "profile",
 * "mycontent", "mycard" or "scanner".
 */
public class FirebaseTabBarConfigurationOption {

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("title")
    public String title;

    /**
     * Only meaningful when type is "ressort". It stays null when the key is omitted.
     */
    @Expose
    @SerializedName("ressortId")
    public String ressortId;
}
