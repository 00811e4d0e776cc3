package de.fenrevia.funke_newsapp.iap

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import de.fenrevia.funke_newsapp.App

/**
 * The banner shown after an in-app purchase, with the texts of the config's registration banner.
 * Its button starts the login when no user is logged in, so the purchase can be tied to an
 * account; otherwise it only closes the banner.
 */
class DialogBanner : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reading the texts from the arguments keeps them when the dialog is recreated.
        // requireArguments throws if the fragment was built without showBanner.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_TEXT))
            .setPositiveButton(args.getString(ARG_BUTTON_TEXT)) { _, _ ->
                if (App.getComponent().dataModule.userRepository?.currentUser == null) {
                    App.getAuthController().maybeStartAuthProcess()
                }
            }
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"
        private const val ARG_BUTTON_TEXT = "buttonText"

        /**
         * Shows nothing when the config has no registration banner.
         */
        fun showBanner(fragmentManager: FragmentManager) {
            val banner = App.getFirebaseDataHolder()?.config?.bannerSettings?.registrationBanner ?: return
            // The class name is used as the tag under which the fragment manager holds the dialog.
            DialogBanner().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, banner.title)
                    putString(ARG_TEXT, banner.text)
                    putString(ARG_BUTTON_TEXT, banner.buttonText)
                }
            }.show(fragmentManager, DialogBanner::class.java.name)
        }
    }
}
