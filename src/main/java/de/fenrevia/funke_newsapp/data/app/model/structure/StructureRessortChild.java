/*
 * Immutable Gson model of one child entry of a structure section, with its own id, title, the
 * parentId value and an isDefault flag, each mapped from the JSON key in its annotation.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StructureRessortChild {
    @SerializedName("id")
    @Expose
    public final String id;

    @SerializedName("title")
    @Expose
    public final String title;

    @SerializedName("parentId")
    @Expose
    public final String parentId;

    @SerializedName("isDefault")
    @Expose
    public final boolean isDefault;

    /**
     * Stores the four values as given, with no checks, so null ids or titles pass through
     * unchanged.
     */
    public StructureRessortChild(String id, String title, String parentId, boolean isDefault) {
        this.id = id;
        this.title = title;
        this.parentId = parentId;
        this.isDefault = isDefault;
    }
}
