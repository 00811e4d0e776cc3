/*
 * An immutable bundle of what the edition and sub-ressort choice screen reads. The constructor
 * only stores its six arguments, with nothing computed or checked, so a null argument stays null
 * in the matching final field.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;

import java.util.List;

/**
 * What the edition and sub-ressort choice shows: its rows, styles and title texts.
 */
public class ConfigurationRessortViewModel {
    /**
     * Kept as passed and not copied, so later changes to that list are visible through this field.
     */
    public final List<ConfigurationRecyclerModel> cells;
    public final FirebaseStyleSelectionView styleSelectionView;
    public final FirebaseStyleButtons styleButtons;
    public final String multipleChoiceText;
    public final boolean isMultipleChoiceEnabled;
    public final String mainScreenTitle;

    public ConfigurationRessortViewModel(List<ConfigurationRecyclerModel> cells,
                                         FirebaseStyleSelectionView styleSelectionView,
                                         FirebaseStyleButtons styleButtons,
                                         String multipleChoiceText,
                                         boolean isMultipleChoiceEnabled,
                                         String mainScreenTitle) {
        // Plain assignments in argument order; the order of the constructor's parameters must
        // match the order of the caller's values.
        this.cells = cells;
        this.styleSelectionView = styleSelectionView;
        this.styleButtons = styleButtons;
        this.multipleChoiceText = multipleChoiceText;
        this.isMultipleChoiceEnabled = isMultipleChoiceEnabled;
        this.mainScreenTitle = mainScreenTitle;
    }
}
