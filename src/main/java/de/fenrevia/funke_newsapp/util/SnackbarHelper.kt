/*
 * Shows a short bookmark feedback snackbar whose text and colors come from the app's Firebase data
 * holder. The text is wrapped in a white HTML font tag. Nothing is shown when bookmarks are
 * disabled or the view is null. Placement depends on whether the action came from a teaser while
 * the bottom navigation is visible.
 */
package de.fenrevia.funke_newsapp.util

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R

class SnackbarHelper {

    companion object {
        fun showMessage(
            view: View?,
            bookmarked: Boolean,
            errorMessage: String?,
            bookmarkFromTeaser: Boolean,
        ) {
            val firebaseDataHolder = App.getFirebaseDataHolder()
            val style = firebaseDataHolder.style
            val bookmarkSettings = firebaseDataHolder.config.bookmarkSettings
            var text = if (bookmarkSettings != null) {
                // Returning here skips the snackbar when the config disables bookmarks; a missing
                // settings block instead gives empty text.
                if (!bookmarkSettings.enabled) return
                // An error message wins over the titles; for example, bookmarked=true with a null
                // error gives bookmarkAddedTitle.
                errorMessage ?: if (bookmarked) bookmarkSettings.bookmarkAddedTitle else bookmarkSettings.bookmarkRemovedTitle
            } else {
                ""
            }
            view?.let {
                val styledText = "<font color=\"#ffffff\">$text</font>"
                val snackbar = Snackbar.make(it, HtmlCompat.fromHtml(styledText, HtmlCompat.FROM_HTML_MODE_LEGACY), Snackbar.LENGTH_SHORT)
                val backgroundColor = if (FlavorConfigurator.configuration().userArticleViewBookmarkCustomColor())
                    style.toast.backgroundColor
                else
                    style.menu.iconColor
                snackbar.view.setBackgroundColor(Color.parseColor(backgroundColor))
                val bottomNavigationView = view.findViewById<BottomNavigationView>(R.id.bottom_navigation)
                // Anchoring to the visible bottom navigation lifts the snackbar above it.
                // Otherwise the bottom margin is set to the system bar inset so the snackbar
                // clears the navigation bar.
                if (bookmarkFromTeaser && bottomNavigationView.isVisible){
                    snackbar.anchorView = bottomNavigationView
                } else {
                    val insets = ViewCompat.getRootWindowInsets(view);
                    if (insets != null) {
                        val p = snackbar.view.layoutParams as ViewGroup.MarginLayoutParams
                        p.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                        snackbar.view.layoutParams = p
                    }
                }
                // Replaces LENGTH_SHORT with a custom duration of 3000 ms.
                snackbar.duration = advanceSnackbarDuration
                snackbar.show()
            }
        }

        private const val advanceSnackbarDuration = 3000

    }

}
