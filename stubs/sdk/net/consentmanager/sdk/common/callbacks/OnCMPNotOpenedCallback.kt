/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): called when initialize
 * does not open the consent layer because a choice is already stored.
 */
package net.consentmanager.sdk.common.callbacks

interface OnCMPNotOpenedCallback {
  fun onCMPNotOpened()
}
