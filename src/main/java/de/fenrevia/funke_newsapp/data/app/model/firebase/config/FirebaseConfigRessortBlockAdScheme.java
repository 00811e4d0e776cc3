package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

/**
 * An ad slot of the ressort blocks page; the app reads no member of it.
 */
public class FirebaseConfigRessortBlockAdScheme {
}
