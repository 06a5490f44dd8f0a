/*
 * A text span that draws and measures text with a given Typeface, size and color. It adds fake
 * bold or skew for style bits the previous typeface had but the new one lacks.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceStyleSpan extends MetricAffectingSpan {

    /** The typeface. */
    private final Typeface typeface;
    private final int textSize, color;

    /**
     * Span that applies the given {@link Typeface}, text size and color.
     */
    public TypefaceStyleSpan(Typeface typeFace, int size, int textColor) {
        typeface = typeFace;
        color = textColor;
        textSize = size;
    }

    /**
     * Apply the custom typeface to a span.
     *
     */
    private void applyCustomTypeFace(Paint paint) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits present in the old typeface but missing from the new one must be faked; for
        // example old BOLD_ITALIC (3) with an ITALIC typeface (2) gives 3 & ~2 = 1, so only fake
        // bold is applied.
        int fake = oldStyle & ~typeface.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
        // Applied in both draw and measure state, so line layout uses the same size as drawing.
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint);
    }
}
