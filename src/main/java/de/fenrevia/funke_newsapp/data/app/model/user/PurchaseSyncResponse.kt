/*
 * Holds the status code returned after a purchase sync.
 */
package de.fenrevia.funke_newsapp.data.app.model.user

data class PurchaseSyncResponse(
		val code : String?
				) {
}
