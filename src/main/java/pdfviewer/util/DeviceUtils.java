/*
 * Reads device traits from the context's resources: orientation, tablet class by smallest screen
 * width, and the screen's pixel count.
 */
package pdfviewer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class DeviceUtils {
    /**
     * Smallest screen width, in dp, from which a device counts as a tablet.
     */
    private static final int TABLET_MIN_SMALLEST_WIDTH_DP = 600;

    private DeviceUtils() {
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_SMALLEST_WIDTH_DP;
    }

    /**
     * The most pixels a page thumbnail is rendered with: those of the screen.
     */
    public static int maxRenderPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, e.g. 1080 × 2400 gives 2,592,000.
        return metrics.widthPixels * metrics.heightPixels;
    }
}
