/*
 * Immutable value wrapping one Boolean access flag.
 */
package de.fenrevia.funke_newsapp.auth.service

data class UserWebSubscriptionStatus(val access: Boolean)
