/*
 * Holds the settings for one local edition as read from JSON, with each field bound to its JSON
 * key by @SerializedName. It groups the edition's identity and display data (id, name, logo,
 * whether it is the default) and the URLs and paths for its content config, ressorts, article and
 * image roots and search. It also carries a hidden push channel, two Android e-paper links, and
 * login data with an encoding flag. All fields are public and final, so an instance is filled once
 * and then read directly; there are no getters and no validation.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigLocalEdition {

    @Expose
    @SerializedName("loginParameter")
    public final FirebaseConfigLocalEditionLoginParameter loginParameter;

    @Expose
    @SerializedName("id")
    public final String id;

    /**
     * Primitive boolean, so a missing value reads as false rather than null, and callers cannot
     * tell "absent" from "false".
     */
    @Expose
    @SerializedName("isDefault")
    public final boolean isDefault;

    @Expose
    @SerializedName("logo")
    public final String logo;

    @Expose
    @SerializedName("name")
    public final String name;

    @Expose
    @SerializedName("contentConfigUrl")
    public final String contentConfigUrl;

    @Expose
    @SerializedName("contentConfigPath")
    public final String contentConfigPath;

    @Expose
    @SerializedName("ressortUrl")
    public final String ressortUrl;

    @Expose
    @SerializedName("articleRootUrl")
    public final String articleRootUrl;

    @Expose
    @SerializedName("imageRootUrl")
    public final String imageRootUrl;

    @Expose
    @SerializedName("ressortPath")
    public final String ressortPath;

    @Expose
    @SerializedName("hiddenPushChannel")
    public final String hiddenPushChannel;

    @Expose
    @SerializedName("epaperDeeplinkAndroid")
    public final String epaperDeeplinkAndroid;

    @Expose
    @SerializedName("epaperLinkStoreAndroid")
    public final String epaperLinkStoreAndroid;

    /**
     * Also primitive, with the same consequence as isDefault: it is never null and defaults to
     * false.
     */
    @Expose
    @SerializedName("loginRequestEncodeInUrl")
    public final boolean loginRequestEncodeInUrl;

    @Expose
    @SerializedName("searchUrl")
    public final String searchUrl;

    /**
     * Copies every argument into the field of the same name unchanged. Nulls are accepted, and
     * nothing is checked or copied defensively, so the login parameter object is shared with the
     * caller.
     */
    public FirebaseConfigLocalEdition(
            FirebaseConfigLocalEditionLoginParameter loginParameter,
            String id,
            boolean isDefault,
            String logo,
            String name,
            String contentConfigUrl,
            String contentConfigPath,
            String ressortUrl,
            String articleRootUrl,
            String imageRootUrl,
            String ressortPath,
            String hiddenPushChannel,
            String epaperDeeplinkAndroid,
            String epaperLinkStoreAndroid,
            boolean loginRequestEncodeInUrl,
            String searchUrl) {
        this.loginParameter = loginParameter;
        this.id = id;
        this.isDefault = isDefault;
        this.logo = logo;
        this.name = name;
        this.contentConfigUrl = contentConfigUrl;
        this.contentConfigPath = contentConfigPath;
        this.ressortUrl = ressortUrl;
        this.articleRootUrl = articleRootUrl;
        this.imageRootUrl = imageRootUrl;
        this.ressortPath = ressortPath;
        this.hiddenPushChannel = hiddenPushChannel;
        this.epaperDeeplinkAndroid = epaperDeeplinkAndroid;
        this.epaperLinkStoreAndroid = epaperLinkStoreAndroid;
        this.loginRequestEncodeInUrl = loginRequestEncodeInUrl;
        this.searchUrl = searchUrl;
    }
}
