/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): the consent tool. Its
 * consent layer is a plain AlertDialog with "Alle akzeptieren" and "Alle ablehnen", shown by
 * ConsentLayerActivity; the choice is kept in the app's default SharedPreferences.
 */
package net.consentmanager.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.common.callbacks.OnCMPNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.consentlayer.ConsentLayerActivity
import net.consentmanager.sdk.consentlayer.model.CMPConfig

/**
 * After a choice in the consent layer, OnCloseCallback.onWebViewClosed is called while the layer
 * is still on top; the layer then closes, so the calling activity resumes.
 */
class CMPConsentTool private constructor(
  private val onCloseCallback: OnCloseCallback,
  private val onCMPNotOpenedCallback: OnCMPNotOpenedCallback,
  private val onErrorCallback: OnErrorCallback,
) {

  /**
   * Opens the consent layer when no choice is stored yet, else reports that it was not opened.
   * The second argument is not used (the app passes null).
   */
  fun initialize(context: Context, unused: Any?): CMPConsentTool {
    if (prefs(context).contains(KEY_CHOICE)) {
      onCMPNotOpenedCallback.onCMPNotOpened()
    } else {
      openCmpConsentToolView(context)
    }
    return this
  }

  fun openCmpConsentToolView(context: Context) {
    val intent = Intent(context, ConsentLayerActivity::class.java)
    if (context !is Activity) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
      context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      onErrorCallback.errorOccurred(CmpError.ConsentLayerError, "consent layer not available: " + e.message)
    }
  }

  /** True only after "accept all"; the answer is the same for IAB and custom vendors. */
  fun hasVendorConsent(context: Context, vendorId: String, isIabVendor: Boolean): Boolean {
    return prefs(context).getString(KEY_CHOICE, null) == ACCEPT_ALL
  }

  companion object {
    private const val KEY_CHOICE = "cmp_consent_choice"
    private const val ACCEPT_ALL = "accept-all"
    private const val REJECT_ALL = "reject-all"

    private var current: CMPConsentTool? = null

    private fun prefs(context: Context): SharedPreferences =
      PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Makes the tool that the consent layer reports to. The config is read by the layer; the
     * third argument is not used (the app passes null).
     */
    @JvmStatic
    fun createInstance(
      context: Context,
      config: CMPConfig,
      unused: Any?,
      onCloseCallback: OnCloseCallback,
      onCMPNotOpenedCallback: OnCMPNotOpenedCallback,
      onErrorCallback: OnErrorCallback,
    ): CMPConsentTool {
      val tool = CMPConsentTool(onCloseCallback, onCMPNotOpenedCallback, onErrorCallback)
      current = tool
      return tool
    }

    /** The stored choice, "accept-all" or "reject-all", or "" before any choice. */
    @JvmStatic
    fun exportCmpString(context: Context): String = prefs(context).getString(KEY_CHOICE, null) ?: ""

    /** Called by the consent layer: stores the choice and reports the closing. */
    internal fun storeChoice(context: Context, acceptAll: Boolean) {
      prefs(context).edit().putString(KEY_CHOICE, if (acceptAll) ACCEPT_ALL else REJECT_ALL).apply()
      current?.onCloseCallback?.onWebViewClosed()
    }
  }
}
