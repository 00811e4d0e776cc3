package de.fenrevia.funke_newsapp.presentation.page.paywall;

/**
 * Timer data of a paywall teaser page in the article pager. ResortPager only carries it, and no
 * code creates one, so it holds nothing.
 */
public class PaywallTeaserTimerData {
}
