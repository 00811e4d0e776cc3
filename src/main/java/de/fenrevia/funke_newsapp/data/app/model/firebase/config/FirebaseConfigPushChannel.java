package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One push channel; a channel with children is shown as a group of its children.
 */
public class FirebaseConfigPushChannel {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("isDefault")
    public boolean isDefault;

    /**
     * Null, not empty, when the key is missing. Each child is parsed as this same class, so the
     * nesting can go to any depth.
     */
    @Expose
    @SerializedName("children")
    public List<FirebaseConfigPushChannel> children;
}
