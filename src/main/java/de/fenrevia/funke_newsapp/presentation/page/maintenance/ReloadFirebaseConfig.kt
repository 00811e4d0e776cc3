package de.fenrevia.funke_newsapp.presentation.page.maintenance

/**
 * Remote command: restart the app, so that it loads the remote config anew.
 */
object ReloadFirebaseConfig : IRemoteCommand
