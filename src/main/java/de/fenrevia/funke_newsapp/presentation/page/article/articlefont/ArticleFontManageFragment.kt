/*
 * onCreateView maps each ArticleFontType to its option view, selects the stored size and wires the
 * clicks. select updates the shared selected field and redraws the frames. saveAndClose persists
 * that field, broadcasts it and pops the sheet. Until save is tapped, the choice lives only in
 * selected.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlefont

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator

/**
 * Bottom sheet to pick the article font size. Saving stores the choice under
 * "key_article_font_size" and sends "pp_article_change_font_size" within the app, which
 * ArticlePresenter and RessortPresenter receive; then the sheet closes. Closing without saving
 * changes nothing.
 */
class ArticleFontManageFragment : BaseFragment() {

    private val prefs = App.getComponent().dataModule.sharedPreferencesModule
    /**
     * Filled in onCreateView; select iterates it, so it must not run earlier.
     */
    private lateinit var options: Map<ArticleFontType, TextView>
    /**
     * Medium applies only until onCreateView loads the stored choice.
     */
    private var selected = ArticleFontType.Medium

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_article_font_manage, container, false)
        val flavor = FlavorConfigurator.configuration()

        options = mapOf(
            ArticleFontType.Small to view.findViewById(R.id.article_font_small),
            ArticleFontType.Medium to view.findViewById(R.id.article_font_medium),
            ArticleFontType.Large to view.findViewById(R.id.article_font_large))
        // The size is stored as the type's Long val, and Medium's val is returned when the key is
        // absent.
        val stored = prefs.getLongSynchronously(KEY_FONT_SIZE, ArticleFontType.Medium.`val`)
        // A stored value that matches no type falls back to Medium.
        select(ArticleFontType.values().firstOrNull { it.`val` == stored } ?: ArticleFontType.Medium)
        options.forEach { (type, option) -> option.setOnClickListener { select(type) } }

        // The flavor picks the text close button over the icon.
        val customClose = flavor.articleFontManageUseCustomCloseButton()
        view.findViewById<View>(R.id.article_font_close).visibility = if (customClose) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.article_font_close_custom).visibility = if (customClose) View.VISIBLE else View.GONE
        // Only the visible close button gets the listener.
        view.findViewById<View>(if (customClose) R.id.article_font_close_custom else R.id.article_font_close)
            .setOnClickListener { naActivity().goBack() }
        // A tap on the dimmed area above the sheet closes it too.
        view.findViewById<View>(R.id.article_font_curtain).setOnClickListener { naActivity().goBack() }

        val save = view.findViewById<Button>(R.id.article_font_save)
        if (flavor.articleFontManageUseCustomSaveButton()) {
            // Without a primary button style, the save button keeps the look from its layout.
            firebaseDataHolder?.style?.buttons?.primaryButton?.let { ConfigUtils.setFirebaseItemStyle(save, it) }
        }
        save.setOnClickListener { saveAndClose() }
        return view
    }

    /**
     * Marks the chosen option with a frame, rounded where the flavor asks for it.
     */
    private fun select(type: ArticleFontType) {
        selected = type
        val context = requireContext()
        options.forEach { (optionType, option) ->
            option.background = if (optionType != type) null else GradientDrawable().apply {
                // A 2 dp stroke, which is 6 px at density 3 after toInt.
                setStroke(ConfigUtils.convertDpToPixel(2f, context).toInt(), ContextCompat.getColor(context, R.color.article_font_option_selected))
                if (FlavorConfigurator.configuration().articleFontManageUseRoundedCornersForOptionSelection()) {
                    cornerRadius = ConfigUtils.convertDpToPixel(8f, context)
                }
            }
        }
    }

    private fun saveAndClose() {
        // Written synchronously before the broadcast, so receivers that read the preference see
        // the new size.
        prefs.putLongSynchronously(KEY_FONT_SIZE, selected.`val`)
        val context = requireContext()
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(Intent(ACTION_FONT_SIZE_CHANGED).setPackage(context.packageName))
        naActivity().goBack()
    }

    companion object {
        private const val KEY_FONT_SIZE = "key_article_font_size"
        private const val ACTION_FONT_SIZE_CHANGED = "pp_article_change_font_size"
    }
}
