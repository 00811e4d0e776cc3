package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A link of the side menu; openInApp opens the url in the app's web view instead of the browser.
 */
public class MenuLink {
    @SerializedName("id")
    @Expose
    public final String id;

    @SerializedName("title")
    @Expose
    public final String title;

    @SerializedName("url")
    @Expose
    public final String url;

    @SerializedName("openInApp")
    @Expose
    public final boolean openInApp;

    public MenuLink(String id, String title, String url, boolean openInApp) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.openInApp = openInApp;
    }
}
