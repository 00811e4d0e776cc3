/*
 * Stand-in for the consentmanager CMP SDK (not served by any registry here): called when the
 * consent tool fails. The default body logs the error.
 */
package net.consentmanager.sdk.common.callbacks

import android.util.Log
import net.consentmanager.sdk.common.CmpError

interface OnErrorCallback {
  fun errorOccurred(type: CmpError, message: String) {
    Log.e("CMPConsentTool", "$type: $message")
  }
}
