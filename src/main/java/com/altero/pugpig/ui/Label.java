/*
 * A TextView that keeps its own copies of max lines, rotation and shadow settings and draws its
 * text itself. onDraw builds either a one-line boring layout or a line-limited static layout
 * inside the padding, then rotates the canvas by the stored rotation. Padding maps to edge insets
 * and the typeface plus pixel size to a Font, so other labels can be cloned through these getters.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This is a TextView, with enhanced behaviour:
 * <p>
 * <ul>
 * <li>draws its text itself, limited to its own maximum number of lines</li>
 * <li>rotates if required to do so</li>
 * </ul>
 *
 */
public class Label extends TextView {
    private int maxLines;
    private float rotation;
    private int shadowColor;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;

    // Multi-line layout that shows at most the label's maxLines lines (0 means no limit)
    static class MultipleLineLayout extends StaticLayout {
        private int maxLines;

        private MultipleLineLayout (Label label, int width) {
            super(label.getText(), label.getPaint(), width, label.getAlignment(), 1, 0, true);
            maxLines = label.getMaxLines();
            if (maxLines == 0) {
                maxLines = Integer.MAX_VALUE;
            }
        }

        /**
         * Both overrides clamp to maxLines, so drawing stops after that many lines. Text that
         * wraps to 5 lines with maxLines 2 reports 2 lines, and any lower y maps to line index 1.
         */
        @Override
        public int getLineCount () {
            int lineCount = super.getLineCount();
            return lineCount <= maxLines ? lineCount : maxLines;
        }

        @Override
        public int getLineForVertical (int vertical) {
            int lineNumber = super.getLineForVertical(vertical);
            return lineNumber < maxLines ? lineNumber : maxLines - 1;
        }
    }

    // Single-line layout, used when maxLines is 1 and the text is boring
    static class SingleLineLayout extends BoringLayout {
        private SingleLineLayout (Label l, int width, BoringLayout.Metrics metrics) {
            super(l.getText(), l.getPaint(), width, l.getAlignment(), 1, 0, metrics, true, l.getEllipsize(), width);
        }

        /**
         * Non-null only when maxLines is 1 and BoringLayout can treat the text as one simple line;
         * otherwise the multi-line layout is used.
         */
        private static Metrics metrics (Label l) {
            return l.maxLines == 1 ? BoringLayout.isBoring(l.getText(), l.getPaint()) : null;
        }
    }

    public Label (Context context) {
        super(context);
    }

    public Label (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Label (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only CENTER_HORIZONTAL and RIGHT get their own alignment; any other horizontal gravity, END
     * included, draws with normal alignment.
     */
    private Layout.Alignment getAlignment () {
        Layout.Alignment alignment;
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case Gravity.RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }

        return alignment;
    }

    public EdgeInsets getEdgeInsets () {
        return new EdgeInsets(getPaddingTop(), getPaddingLeft(), getPaddingBottom(), getPaddingRight());
    }

    /**
     * Gives the pixel height of numberToShow lines: the font's space above the ascent and below
     * the descent, plus one line height per line, rounded up. Zero returns Float.MAX_VALUE (no
     * cap). E.g. top -30, ascent -28, descent 7, bottom 8, line height 36, two lines gives 2 + 1 +
     * 72 = 75.
     */
    public float getExpectedHeight (int numberToShow) {
        float height;
        if (numberToShow == 0) {
            height = Float.MAX_VALUE;
        } else {
            Paint.FontMetricsInt fmi = getPaint().getFontMetricsInt();
            height = (float)Math.ceil(fmi.ascent - fmi.top + fmi.bottom - fmi.descent + numberToShow * getLineHeight());
        }
        return height;
    }


    public Font getFont () {
        return new Font(getTypeface(), getTextSize());
    }

    @Override
    public int getMaxLines () {
        return maxLines;
    }

    @Override
    public float getRotation () {
        return rotation;
    }

    @Override
    public int getShadowColor () {
        return shadowColor;
    }

    @Override
    public float getShadowDx () {
        return shadowDx;
    }

    @Override
    public float getShadowDy () {
        return shadowDy;
    }

    @Override
    public float getShadowRadius () {
        return shadowRadius;
    }

    /**
     * Returns a plain String, so any styling spans are dropped from what the layouts draw.
     */
    @Override
    public String getText () {
        return super.getText().toString();
    }

    /**
     * Replaces TextView's own drawing. The paint takes the current text colour because the layout
     * draws with that paint.
     */
    @Override
    protected void onDraw (Canvas canvas) {
        getPaint().setColor(getCurrentTextColor());
        canvas.save();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width;
        int bottom = getPaddingRight();
        // Unrotated, lines span the width inside the left and right padding. When rotated, the
        // line length comes from the height, and the origin moves to the right edge, inset by the
        // top padding, and down by the left padding; at 90 degrees the text then runs downward
        // along the right edge.
        if (rotation == 0) {
            width = getWidth() - left - bottom;
        } else {
            width = getHeight() - left - bottom;
            int right = getWidth() - top;
            top = left;
            left = right;
        }

        Layout layout;
        // A fresh layout is built on every draw, so changes to the text, size or line limit show
        // at the next draw.
        BoringLayout.Metrics metrics = SingleLineLayout.metrics(this);
        if (metrics != null) {
            layout = new SingleLineLayout(this, width, metrics);
        } else {
            layout = new MultipleLineLayout(this, width);
        }
        canvas.translate(left, top);
        canvas.rotate(rotation);
        layout.draw(canvas);

        canvas.restore();
    }

    public void setEdgeInsets(EdgeInsets edgeInsets) {
        setPadding(edgeInsets.left, edgeInsets.top, edgeInsets.right, edgeInsets.bottom);
    }

    public void setFont(Font font) {
        setTypeface(font.typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    /**
     * The stored copy feeds the layouts and getMaxLines, where 0 means no limit.
     */
    @Override
    public void setMaxLines (int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    @Override
    public void setRotation (float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setShadowLayer (float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        super.setShadowLayer(radius, dx, dy, color);
    }
}
