/*
 * Two texts and a style, held in final fields set by the constructor. Nothing is checked for null,
 * so a reader of style must handle a missing one.
 */
package de.fenrevia.funke_newsapp.presentation.model.updateapp;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;

/**
 * Texts and style of the forced update screen.
 */
public class UpdateAppViewModel {
    public final String title;
    public final String description;
    public final FirebaseStyleModelView style;

    public UpdateAppViewModel(String title, String description, FirebaseStyleModelView style) {
        this.title = title;
        this.description = description;
        this.style = style;
    }
}
