package de.fenrevia.funke_newsapp.presentation.model.ressort;

import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a teaser list and the ids of the page they belong to. baseModels is always an
 * ArrayList.
 */
public class RessortModel {
    /**
     * The id of the page (the ressort the list was loaded for).
     */
    public final String parentId;
    /**
     * The id the list is tracked under: the first block's ressort id when ressort blocks are on,
     * otherwise the page's id.
     */
    public final String ressortId;
    public final String ivwId;
    public final List<BaseModel> baseModels;
    public final boolean isRessortBlock;

    /**
     * A list without a page, as for search results.
     */
    public RessortModel(List<BaseModel> baseModels) {
        // Without a page there are no ids: parentId, ressortId and ivwId stay null, and the list
        // is no ressort block.
        this(null, null, null, baseModels, false);
    }

    public RessortModel(String parentId, String ressortId, String ivwId, List<BaseModel> baseModels, boolean isRessortBlock) {
        this.parentId = parentId;
        this.ressortId = ressortId;
        this.ivwId = ivwId;
        // Copied, so later changes to the caller's list do not reach the model. A null list throws
        // here.
        this.baseModels = new ArrayList<>(baseModels);
        this.isRessortBlock = isRessortBlock;
    }
}
