/*
 * Pairs a typeface with a text size; the family-and-style constructor builds the typeface with
 * Typeface.create and delegates to the other.
 */
package com.altero.pugpig.ui;

import android.graphics.Typeface;

/**
 * A typeface and a text size.
 */
public class Font {
    public Typeface typeface;
    public float size;

    public Font(String familyName, int style, float size) {
        this(Typeface.create(familyName, style), size);
    }

    public Font(Typeface typeface, float size) {
        this.typeface = typeface;
        this.size = size;
    }
}
