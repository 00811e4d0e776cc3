package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

/**
 * A holder that binds itself from its row model.
 */
public interface BaseViewHolder<T> {

    /**
     * position is the row's adapter position. cellConfig is the ressort's cell config and may be
     * null.
     */
    void bindViewHolder(T model, int position, ConfigurationManager.RessortCellConfig cellConfig);
}
