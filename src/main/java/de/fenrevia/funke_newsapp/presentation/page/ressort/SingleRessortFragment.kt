package de.fenrevia.funke_newsapp.presentation.page.ressort

/**
 * A ressort or topic page opened on its own, above the current screen, rather than as a page of
 * the ressort pager. Its arguments carry "openedSeparately", so it attaches its presenter itself;
 * a non-empty "url" shows the bar with the back button.
 */
class SingleRessortFragment : RessortFragment()
