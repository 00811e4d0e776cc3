package de.fenrevia.funke_newsapp.presentation.mvp;

/**
 * A screen's presenter: attached to its view while the view is shown, told of its clicks.
 */
public interface Presenter<V> {

    void attach(V view);

    /**
     * After detach the presenter should hold no reference to the view.
     */
    void detach();

    void onClick(Clickable clickable);
}
