/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): called after a choice
 * in the consent layer, as it closes.
 */
package net.consentmanager.sdk.common.callbacks

interface OnCloseCallback {
  fun onWebViewClosed()
}
