/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): the CMP's
 * configuration, set by the app before createInstance. The consent layer names appName.
 */
package net.consentmanager.sdk.consentlayer.model

object CMPConfig {
  var serverDomain: String = ""
  var appName: String = ""
  var language: String = ""
  var id: String = ""
}
