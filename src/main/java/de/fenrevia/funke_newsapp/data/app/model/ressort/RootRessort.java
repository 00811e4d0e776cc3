/*
 * Holds the top-level section tree: id, ivw and adzone values and the list of child Ressort
 * objects, each bound to a JSON key. htmlBaseUrl and htmlContent are the only non-final fields and
 * carry no JSON annotations, so they can be assigned after construction.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RootRessort {

    @Expose
    @SerializedName("id")
    public final String id;

    @Expose
    @SerializedName("ivw")
    public final String ivw;

    @Expose
    @SerializedName("adzone")
    public final String adzone;

    @Expose
    @SerializedName("ressorts")
    public final List<Ressort> ressorts;

    public String htmlBaseUrl;

    public String htmlContent;

    public RootRessort(String id, String ivw, String adzone, List<Ressort> ressorts, String htmlBaseUrl, String htmlContent) {
        this.id = id;
        this.ivw = ivw;
        this.adzone = adzone;
        this.ressorts = ressorts;
        this.htmlBaseUrl = htmlBaseUrl;
        this.htmlContent = htmlContent;
    }
}
