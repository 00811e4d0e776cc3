package de.fenrevia.funke_newsapp.presentation.mvp;

/**
 * Marker of the views that presenters drive; it declares nothing, so single-method views stay
 * usable as lambdas.
 */
public interface PresenterView {
}
