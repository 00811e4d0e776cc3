package de.fenrevia.funke_newsapp.presentation.mvp;

/**
 * A click handed from a view to its presenter: the clicked view's id and its tag.
 */
public class Clickable {

    public final int id;
    public final Object tag;

    /**
     * Both values are stored as given; tag may be null.
     */
    public Clickable(int id, Object tag) {
        this.id = id;
        this.tag = tag;
    }
}
