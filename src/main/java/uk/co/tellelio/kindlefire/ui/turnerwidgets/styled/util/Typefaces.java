/*
 * Loads font files from the app's fonts asset folder and keeps each loaded Typeface in a
 * process-wide table keyed by file name, so later requests reuse it. The string constants are the
 * file names that the text styles refer to.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Class that simply caches and retrieves Typeface objects from the file system
 *
 */
public class Typefaces
{
    /**
     * Static and never cleared, so a loaded font stays in memory for the life of the process.
     * Hashtable rejects null keys, so a null file name throws NullPointerException.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static final String AUSTIN_NEWS_HEADLINE_BOLD = "AustinNewsHeadline-Bold.otf";
    public static final String AUSTIN_NEWS_HEADLINE_EXTRABOLD = "AustinNewsHeadline-Extrabold.otf";
    public static final String AUSTIN_NEWS_HEADLINE_FAT = "AustinNewsHeadline-Fat.otf";
    public static final String AUSTIN_NEWS_HEADLINE_ITALIC = "AustinNewsHeadline-Italic.otf";
    public static final String AUSTIN_NEWS_HEADLINE_LIGHT = "AustinNewsHeadline-Light.otf";
    public static final String AUSTIN_NEWS_HEADLINE_MEDIUM = "AustinNewsHeadline-Medium.otf";
    public static final String AUSTIN_NEWS_HEADLINE_ROMAN = "AustinNewsHeadline-Roman.otf";
    public static final String AUSTIN_NEWS_HEADLINE_SEMIBOLD = "AustinNewsHeadline-Semibold.otf";

    public static final String AUSTIN_NEWS_TEXT_ITALIC = "AustinNewsText-Italic.otf";
    public static final String AUSTIN_NEWS_TEXT_ROMAN = "AustinNewsText-Roman.otf";
    public static final String AUSTIN_NEWS_TEXT_SEMIBOLD = "AustinNewsText-Semibold.otf";

    public static final String MARIAN_DISPLAY_ITALIC = "MarianDisplay-Italic.otf";
    public static final String MARIAN_DISPLAY_ROMAN = "MarianDisplay-Roman.otf";

    public static final String ROBOTO_MEDIUM = "Roboto-Medium.ttf";

    public static final String TELESANS_AGATE_REGULAR = "TelesansAgate-Regular.otf";

    public static final String TELESANS_TEXT_BOLD = "TelesansText-Bold.otf";
    public static final String TELESANS_TEXT_MEDIUM = "TelesansText-Medium.otf";
    public static final String TELESANS_TEXT_REGULAR = "TelesansText-Regular.otf";

    
    /**
     * The check, the load and the store all run under the table's lock, so two threads asking for
     * the same file cannot both create it. If createFromAsset throws for a missing file, nothing
     * is stored and the next call tries again.
     */
    public static Typeface get(Context context, String fileName)
    {
        synchronized (cache)
        {
            if (!cache.containsKey(fileName))
            {
                AssetManager assets = context.getAssets();
                // The file name is joined to the fonts folder, so each constant resolves to fonts/
                // followed by that name.
                Typeface t = Typeface.createFromAsset(assets, String.format("fonts/%s", fileName));
                cache.put(fileName, t);
            }
            return cache.get(fileName);
        }
    }
}
