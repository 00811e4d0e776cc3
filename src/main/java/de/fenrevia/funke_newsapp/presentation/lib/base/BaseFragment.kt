package de.fenrevia.funke_newsapp.presentation.lib.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel

/**
 * Base of the app's screens. refreshContent() is called after a purchase
 * ("purchase_success_received") and after a login or logout (MainViewModel.refreshUserSettings),
 * so a screen can show what the user may see now.
 */
open class BaseFragment : Fragment() {

    companion object {
        /**
         * One handler on the main looper, shared by all screens for posting UI work.
         */
        val uiHandler = Handler(Looper.getMainLooper())
    }

    val firebaseDataHolder: FirebaseDataHolder?
        get() = App.getFirebaseDataHolder()

    private val purchaseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshContent()
        }
    }

    fun naActivity(): NABaseActivity = requireActivity() as NABaseActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(App.PURCHASE_SUCCESS_RECEIVED)
        // From Android 13 a runtime receiver can be flagged not exported, so only broadcasts from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered on the application rather than the activity, so onDestroy must unregister
            // it or the fragment stays referenced.
            App.getApplication().registerReceiver(purchaseReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            App.getApplication().registerReceiver(purchaseReceiver, filter)
        }
        // A value posted before this screen existed is not news to it.
        val refreshUserSettings = ViewModelProvider(requireActivity()).get(MainViewModel::class.java).refreshUserSettings
        // The first callback after observing delivers the current value; this flag makes only that
        // one callback be skipped.
        var skipCurrentValue = refreshUserSettings.value != null
        refreshUserSettings.observe(this) {
            if (skipCurrentValue) {
                skipCurrentValue = false
            } else {
                refreshContent()
            }
        }
    }

    override fun onDestroy() {
        App.getApplication().unregisterReceiver(purchaseReceiver)
        super.onDestroy()
    }

    /**
     * Pops this screen, and whatever was opened above it, from the activity's stack (its entries
     * are named by class name).
     */
    fun closeScreen() {
        // Once the fragment is detached, parentFragmentManager would throw, so a late call does
        // nothing.
        if (isAdded) {
            parentFragmentManager.popBackStack(javaClass.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Redraws what depends on the user's login and purchases; nothing by default.
     */
    open fun refreshContent() {
    }
}
