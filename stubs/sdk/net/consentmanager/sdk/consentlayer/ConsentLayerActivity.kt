/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): the consent layer: a
 * translucent activity that shows a plain AlertDialog with "Alle akzeptieren" and "Alle ablehnen".
 * Needs a manifest entry, as the real SDK's activity does.
 */
package net.consentmanager.sdk.consentlayer

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import net.consentmanager.sdk.CMPConsentTool
import net.consentmanager.sdk.consentlayer.model.CMPConfig

class ConsentLayerActivity : Activity() {
  private var dialog: AlertDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    dialog = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
      .setTitle("Datenschutz-Einstellungen")
      .setMessage(
        CMPConfig.appName + " und seine Partner verwenden Cookies und ähnliche Technologien, um " +
          "die Nutzung der App zu analysieren und Inhalte zu personalisieren. Sie können allen " +
          "Zwecken zustimmen oder alle ablehnen und Ihre Wahl jederzeit in den Einstellungen ändern."
      )
      .setPositiveButton("Alle akzeptieren") { _, _ -> choose(true) }
      .setNegativeButton("Alle ablehnen") { _, _ -> choose(false) }
      .setCancelable(false)
      .show()
  }

  private fun choose(acceptAll: Boolean) {
    CMPConsentTool.storeChoice(this, acceptAll)
    finish()
  }

  override fun onDestroy() {
    dialog?.dismiss()
    super.onDestroy()
  }
}
