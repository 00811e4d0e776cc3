/*
 * Immutable model of one section in the structure data, filled by Gson from the JSON keys named in
 * the annotations, holding its choice limits and its child entries.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StructureRessort {
    @SerializedName("id")
    @Expose
    public final String id;

    @SerializedName("title")
    @Expose
    public final String title;

    @SerializedName("multipleChoiceEnabled")
    @Expose
    public final boolean multipleChoiceEnabled;

    @SerializedName("maxChoices")
    @Expose
    public final int maxChoices;

    @SerializedName("children")
    @Expose
    public final List<StructureRessortChild> children;

    /**
     * Carries no Gson annotations and is set only through the constructors.
     */
    public final boolean isPlusRessort;

    /**
     * Five-argument form for data without the extra flag; isPlusRessort is always false here.
     */
    public StructureRessort(String id, String title, boolean multipleChoiceEnabled, int maxChoices, List<StructureRessortChild> children) {
        this.id = id;
        this.title = title;
        this.multipleChoiceEnabled = multipleChoiceEnabled;
        this.maxChoices = maxChoices;
        this.children = children;
        isPlusRessort = false;
    }

    /**
     * Same as the five-argument constructor, but the caller supplies isPlusRessort.
     */
    public StructureRessort(String id, String title, boolean multipleChoiceEnabled, int maxChoices, List<StructureRessortChild> children, boolean isPlusRessort) {
        this.id = id;
        this.title = title;
        this.multipleChoiceEnabled = multipleChoiceEnabled;
        this.maxChoices = maxChoices;
        this.children = children;
        this.isPlusRessort = isPlusRessort;
    }
}
