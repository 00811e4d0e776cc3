package de.fenrevia.funke_newsapp.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Makes parts of a TextView's text clickable.
 */
class TextViewUtils {
    companion object {
        /**
         * Builds the pairs makeLinks takes as its vararg arguments.
         */
        fun getLinkPair(linkText: String, listener: View.OnClickListener): Pair<String, View.OnClickListener> {
            return Pair(linkText, listener)
        }

        /**
         * Puts a click span over the first occurrence of each link text in the view's current
         * text. The spans keep the text's existing styling (no link colour or underline is added).
         */
        fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
            val spannable = SpannableString(textView.text)
            for ((linkText, listener) in links) {
                // Case-sensitive. Only the first match gets a span; a link text that is not found
                // is skipped without error.
                val start = spannable.indexOf(linkText)
                if (start < 0) continue
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener.onClick(widget)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                    }
                }, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Without LinkMovementMethod the spans receive no clicks.
            textView.movementMethod = LinkMovementMethod.getInstance()
            // SPANNABLE keeps the spans in the view's text. A later call wraps the current text
            // again, and SpannableString copies the spans already on it.
            textView.setText(spannable, TextView.BufferType.SPANNABLE)
        }
    }
}
