package de.fenrevia.funke_newsapp.data.api.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A ressort page as the backend sends it: its components in page order, the paywall switch for
 * the whole page and the page's meta data.
 */
public class ApiRessort {

    @Expose
    @SerializedName("components")
    public List<RessortComponent> components;

    /**
     * A missing key reads as false, so the page keeps its paywall unless the backend disables it.
     */
    @Expose
    @SerializedName("paywallGloballyDisabled")
    public boolean paywallGloballyDisabled;

    @Expose
    @SerializedName("meta")
    public RessortMeta meta;
}
