package de.fenrevia.funke_newsapp.data.app.model.user.myprofie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A link of the logged-in profile page, read from the config. target tells how it opens (e.g.
 * "phone", "mail", "logout"), icon names its icon.
 */
public class AccountLink {

    @Expose
    @SerializedName("title")
    public final String title;

    @Expose
    @SerializedName("target")
    public final String target;

    @Expose
    @SerializedName("url")
    public final String url;

    @Expose
    @SerializedName("icon")
    public final String icon;

    public AccountLink(String title, String target, String url, String icon) {
        this.title = title;
        this.target = target;
        this.url = url;
        this.icon = icon;
    }
}
