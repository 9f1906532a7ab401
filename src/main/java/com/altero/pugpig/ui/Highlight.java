/*
 * Holds one highlight entry: a string, an occurrence index, an id number and a CSS colour string.
 * initWithString fills all four fields, converting the packed colour int into an rgba() string
 * through transparentCssColorFromColor.
 */
package com.altero.pugpig.ui;

import android.graphics.Color;

import java.util.Locale;

class Highlight
{
    protected int idNumber;
    protected int occurrence;
    protected String string;
    protected String cssColor;


    // Lightens the colour so that, drawn at 60% opacity over white, it looks like the original colour
    static String transparentCssColorFromColor(int c)
    {
        // Example: c = rgb(100,200,255) gives r 155/0.6=258 clamped to 255 and then 0, g 55/0.6=91
        // and then 164, b 0 and then 255, so the result is "rgba(0,164,255,0.600000)". Components
        // darker than about 102 clamp to 0, so they come out lighter than the input.
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);

        r = Math.min((int)((255-r) / 0.6f), 255);
        g = Math.min((int)((255-g) / 0.6f), 255);
        b = Math.min((int)((255-b) / 0.6f), 255);

        // Locale.US keeps the decimal point a dot in the alpha value, whatever the device locale.
        return String.format(Locale.US, "rgba(%d,%d,%d,%f)", 255-r, 255-g, 255-b, 0.6f);
    }

    String cssColor()
    {
        return cssColor;
    }

    int idNumber()
    {
        return idNumber;
    }

    protected Object init()
    {
        return this;
    }

    protected Object initWithString(String string, int color, int occurrence, int idNumber)
    {
        if (this!=null) {
            setString(string);
            setCssColor( transparentCssColorFromColor(color));
            setOccurrence(occurrence);
            setIdNumber(idNumber);
        }

        return this;
    }

    int occurrence()
    {
        return occurrence;
    }

    void setCssColor(String cssColor)
    {
        this.cssColor = cssColor;
    }

    void setIdNumber(int idNumber)
    {
        this.idNumber = idNumber;
    }

    void setOccurrence(int occurrence)
    {
        this.occurrence = occurrence;
    }

    void setString(String string)
    {
        this.string = string;
    }

    String string()
    {
        return string;
    }
}
