/*
 * Builds the maintenance notice from the cached config in onCreateView. On each resume it
 * schedules its own closing on the UI handler for the end of the window, and it cancels that on
 * pause. A resume with no current maintenance closes the notice at once.
 */
package de.fenrevia.funke_newsapp.presentation.page.maintenance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel

/**
 * Full-screen maintenance notice over the whole app, built from MaintenancePresenter.cachedConfig().
 * The back button is swallowed (BaseActivity). When the window has ended, the notice closes itself
 * and the ressort pages are loaded again.
 */
class MaintenanceFragment : BaseFragment() {

    /**
     * Kept as one instance so that onPause can remove exactly the callback that onResume posted.
     */
    private val closeRunnable = Runnable { close() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_maintenance, container, false)
        // An empty or missing title or message leaves the layout's own text in place.
        MaintenancePresenter.cachedConfig()?.let { config ->
            if (!config.title.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.maintenance_title).text = config.title
            }
            if (!config.message.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.maintenance_message).text = config.message
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val config = MaintenancePresenter.cachedConfig()
        if (config == null) {
            close()
        } else {
            // The delay is the time left in the window: an end of 12:00:00.000 and a now of
            // 11:59:30.000 give 30000 ms.
            uiHandler.postDelayed(closeRunnable, config.end - System.currentTimeMillis())
        }
    }

    override fun onPause() {
        uiHandler.removeCallbacks(closeRunnable)
        super.onPause()
    }

    private fun close() {
        closeScreen()
        // The RessortPagerViewModel is scoped to the activity, so this reaches the instance the
        // ressort pages share, not a new one.
        ViewModelProvider(requireActivity()).get(RessortPagerViewModel::class.java).reload()
    }
}
