/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): the kinds of error
 * reported to OnErrorCallback.
 */
package net.consentmanager.sdk.common

enum class CmpError {
  /** The consent layer could not be opened. */
  ConsentLayerError,
}
