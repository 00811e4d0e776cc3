/*
 * A list item model for a configuration screen that holds a title, a fixed id, an arbitrary meta
 * object and a user-selection flag. The title, meta and selection can change after construction.
 * Its BaseModel overrides return null, false and view type 0, so the item carries no article data.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

public class ConfigurationRecyclerModel extends BaseModel {
    private String title;
    private Object meta;
    /**
     * Final: the id cannot be changed, unlike the title, meta and selection.
     */
    private final String id;
    private boolean userSelection;

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public boolean isUserSelection() {
        return userSelection;
    }


    public void setUserSelection(boolean userSelection) {
        this.userSelection = userSelection;
    }

    public ConfigurationRecyclerModel(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return null;
    }

    @Override
    public boolean isPlusArticle() {
        return false;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return null;
    }

    /**
     * A fixed 0 for every instance, independent of the id or the selection.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
