/*
 * Shrinks a styled TextView's font until its text, measured with the view's own paint and
 * typeface, fits a given pixel width. The size only ever goes down, and only the size changes;
 * upper-casing applies to the measurement, never to the displayed text.
 */
package uk.co.tellelio.kindlefire.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/**
 * <p class="note">Text view resizing</p>
 */
public class TextViewResizer {

    /**
     * Measure the width of the text with the specified typeface and text size.
     */
    private static float measureTextWidth(TextView view, String text, Typeface typeface, float textSize) {
        // Copies the view's paint so that trial sizes and typefaces never alter the paint the view
        // draws with.
        TextPaint paint = new TextPaint(view.getPaint());
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * Resize text to fit in the passed width.
     */
    public static void resizeTextToWidth(TextView view, float width) {
        resizeTextToWidth(view, width, false);
    }

    public static void resizeTextToWidth(TextView view, float width, boolean capitalise) {

        float curSizePx = view.getTextSize();
        String text = capitalise ? (view.getText().toString().toUpperCase()) : (view.getText().toString());

        Typeface typeface = view.getTypeface();
        float currWidth = measureTextWidth(view, text, typeface, curSizePx);
        float sizeMinPx = 1;
        double step = 0.2;

        // Steps down 0.2 px per pass and remeasures each time. For example, a 20 px label still
        // too wide at 17.0 px but fitting at about 16.8 px stops there after 16 passes. The floor
        // test runs before each step, so the size can end just under 1 px.
        while (currWidth > width && curSizePx > sizeMinPx) {
            curSizePx -= step;
            currWidth = measureTextWidth(view, text, typeface, curSizePx);
        }

        // getTextSize is in pixels, so the new size is set with COMPLEX_UNIT_PX; the plain
        // setTextSize(float) would read it as sp.
        if (curSizePx != view.getTextSize()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, curSizePx);
        }
    }

}
