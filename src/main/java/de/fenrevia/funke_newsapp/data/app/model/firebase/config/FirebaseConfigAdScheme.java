package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

/**
 * An ad slot of a ressort page; the app reads no member of it.
 */
public class FirebaseConfigAdScheme {
}
