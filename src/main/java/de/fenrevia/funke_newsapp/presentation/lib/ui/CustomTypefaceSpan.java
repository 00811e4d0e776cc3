/*
 * Swaps a paint's typeface and letter spacing for the span's text range. Drawing and measuring
 * both go through the same private apply step, so widths measured for layout match what is drawn.
 */
package de.fenrevia.funke_newsapp.presentation.lib.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its text in the given typeface with the given letter spacing (in em).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;
    private final float letterSpacing;

    public CustomTypefaceSpan(String family, Typeface typeface, float letterSpacing) {
        super(family);
        this.typeface = typeface;
        this.letterSpacing = letterSpacing;
    }

    /**
     * Both update methods are overridden, so TypefaceSpan's own lookup by family name never runs
     * and only the given Typeface is applied.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
        // Letter spacing is in em, so 0.05 adds a twentieth of the text size between letters.
        paint.setLetterSpacing(letterSpacing);
    }
}
