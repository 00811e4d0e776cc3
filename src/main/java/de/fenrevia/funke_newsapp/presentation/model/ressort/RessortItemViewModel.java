/*
 * Immutable pair of a ressort title and an id.
 */
package de.fenrevia.funke_newsapp.presentation.model.ressort;

public class RessortItemViewModel {
    public final String ressortTitle;
    public final String id;

    public RessortItemViewModel(String ressortTitle, String id) {
        this.ressortTitle = ressortTitle;
        this.id = id;
    }

    /**
     * Quotes both values, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "RessortItemViewModel{" +
                "ressortTitle='" + ressortTitle + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
