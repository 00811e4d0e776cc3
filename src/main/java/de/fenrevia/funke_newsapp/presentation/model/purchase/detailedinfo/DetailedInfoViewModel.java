/*
 * Three final strings, each set once by the constructor in the order title, description,
 * fullDescription; none is checked for null.
 */
package de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo;

/**
 * Texts of a purchase option's detail view.
 */
public class DetailedInfoViewModel {
    public final String title;
    public final String description;
    public final String fullDescription;

    public DetailedInfoViewModel(String title, String description, String fullDescription) {
        this.title = title;
        this.description = description;
        this.fullDescription = fullDescription;
    }
}
