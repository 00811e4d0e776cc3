/*
 * Wraps the CMPConsentTool SDK behind the ConsentManagement interface. createInstance must run
 * first: it fills the SDK config from flavor parameters and keeps the application context and
 * tool. Opening the screen, vendor checks and exporting the consent string read that shared state,
 * and do nothing or return false or null while it is unset. Close and not-opened events reach the
 * caller's callback as Seen or NotOpened, while errors are only logged.
 */
package de.fenrevia.funke_newsapp.consentmanager

import android.content.Context
import android.webkit.WebView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository
import de.fenrevia.funke_newsapp.flavor.CMPResult
import de.fenrevia.funke_newsapp.flavor.CMPResultCallback
import de.fenrevia.funke_newsapp.flavor.ConsentManagement
import de.fenrevia.funke_newsapp.util.FlavorConfigurator

import net.consentmanager.sdk.CMPConsentTool
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.common.callbacks.OnCMPNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.consentlayer.model.CMPConfig

import timber.log.Timber

class ConsentProvider : ConsentManagement {
  private var consentTool: CMPConsentTool? = null
  private var applicationContext: Context? = null

  override fun createInstance(context: Context, callback: CMPResultCallback?) {
    val dataModule = App.getComponent().dataModule
    // Blocking read, so the stored staging flag decides the code id before the config is built.
    val isStaging: Boolean = dataModule.sharedPreferencesModule.getBooleanSynchronously(FirebaseRepository.IS_STAGING_KEY)
    val initParams = FlavorConfigurator.configuration().consentManagerInitParams()
    // CMPConfig is used without a constructor call, so apply sets properties on one shared object
    // rather than on a new instance.
    val cmpConfig = CMPConfig.apply {
      serverDomain = initParams.serverDomain
      appName = context.getString(R.string.app_name)
      language = "DE"
      // A true staging flag selects codeIdStaging; false selects codeIdLive.
      id = if (!isStaging) initParams.codeIdLive else initParams.codeIdStaging
    }
    applicationContext = context.applicationContext
    consentTool =
      CMPConsentTool.createInstance(applicationContext!!, cmpConfig, null, object : OnCloseCallback {
        override fun onWebViewClosed() {
          callback?.onResult(CMPResult.Seen)
        }
      }, object : OnCMPNotOpenedCallback {
        override fun onCMPNotOpened() {
          callback?.onResult(CMPResult.NotOpened)
        }
      }, object : OnErrorCallback {
        // Only logs; the caller's callback is not invoked here, so it gets no result on error.
        override fun errorOccurred(type: CmpError, message: String) {
          super.errorOccurred(type, message)
          Timber.e("Error while getting initializing consent sdk", Throwable(message))
        }
      }).initialize(applicationContext!!, null)
  }

  override fun openConsentScreen(context: Context, callback: CMPResultCallback?) {
    consentTool?.openCmpConsentToolView(context)
  }

  override fun maybeShareConsent(webView: WebView?) {
  }

  /**
   * Returns false when createInstance has not yet stored a context or tool.
   */
  private fun hasVendorConsent(id: String, isIabVendor: Boolean): Boolean {
    return if (applicationContext != null) {
      consentTool?.hasVendorConsent(applicationContext!!, id, isIabVendor) ?: false
    } else false
  }

  override fun isFirebaseAnalyticsTrackingActivated(): Boolean {
      val firebaseParams = FlavorConfigurator.configuration().consentManagerFirebaseAnalyticsParams()
      // Flavors without Firebase vendor parameters always report tracking as off.
      if (firebaseParams != null) {
        val (vendorId, isIabVendor) = firebaseParams
        return hasVendorConsent(vendorId, isIabVendor);
      }
      return false

    }

  override fun isSnowplowTrackingActivated(): Boolean {
      val trackerParams = FlavorConfigurator.configuration().snowplowInitParams()
      return hasVendorConsent(trackerParams.vendorId, trackerParams.isIab);
    }

  override fun getCMPParameter(context: Context?): String? {
    // Yields null until createInstance has produced a tool; otherwise the exported string is
    // prefixed with "cmpimport=".
    return if (consentTool != null) "cmpimport=" + if(applicationContext != null) CMPConsentTool.exportCmpString(applicationContext!!) else null
    else null
  }
}
