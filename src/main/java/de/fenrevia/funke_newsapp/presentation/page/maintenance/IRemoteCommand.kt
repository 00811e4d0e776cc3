package de.fenrevia.funke_newsapp.presentation.page.maintenance

/**
 * A command sent to the app in a push notification's URL instead of an article link.
 */
interface IRemoteCommand
