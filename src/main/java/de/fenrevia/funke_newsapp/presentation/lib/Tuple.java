/*
 * Pairs two values in public final fields, each set once by the constructor.
 */
package de.fenrevia.funke_newsapp.presentation.lib;

/**
 * Two values held together.
 */
public class Tuple<X, Y> {

    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
