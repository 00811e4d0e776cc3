/*
 * Its one constant, ManageSubscription, keeps the text manageSubscription in raw.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

enum class ExtraMenuItemActionType(val raw: String) {
    ManageSubscription("manageSubscription")
}
