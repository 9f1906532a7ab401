/*
 * Places an image asset on a page at a position given as fractions of the page size, anchored at a
 * point given as fractions of the image size. The constructor rejects bad input through an
 * exception before any field is set. The bitmap is loaded from the asset path only when first
 * drawn, and again if it was recycled. Drawing computes a scaled size and top-left corner and
 * hands them to the base class.
 */
package pdfviewer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SizeF;

import pdfviewer.exception.IllegalEnrichmentException;
import pdfviewer.listener.Callbacks;
import pdfviewer.util.FileUtils;

public class Enrichment extends DrawableElement {
    private static final String TAG = "Enrichment";
    /**
     * Halves the bitmap's pixel size before it is treated as dp; density conversion then yields
     * the on-screen size.
     */
    private static final float ENRICHMENT_IMAGE_SCALE_FACTOR = 0.5f;

    /**
     * Both page position fields are fractions in [0, 1] of the drawn page width and height,
     * checked by the constructor.
     */
    private final float pagePositionXCoordinate;
    private final float pagePositionYCoordinate;
    /**
     * Alignment fractions pick the image point that lands on the page position: 0 is the left or
     * top edge, 1 the right or bottom.
     */
    private final float alignmentXCoordinate;
    private final float alignmentYCoordinate;
    private final String assetPath;
    private final Context context;

    private Bitmap enrichmentBitmap;
    private Callbacks callbacks;

    public Enrichment(Context context,
                      float pagePositionXCoordinate, float pagePositionYCoordinate,
                      float alignmentXCoordinate, float alignmentYCoordinate, String assetPath)
            throws IllegalEnrichmentException {
        super();

        // check params validity
        validateEnrichmentData(context,
                pagePositionXCoordinate, pagePositionYCoordinate,
                alignmentXCoordinate, alignmentYCoordinate, assetPath);

        this.pagePositionXCoordinate = pagePositionXCoordinate;
        this.pagePositionYCoordinate = pagePositionYCoordinate;
        this.alignmentXCoordinate = alignmentXCoordinate;
        this.alignmentYCoordinate = alignmentYCoordinate;
        this.assetPath = assetPath;
        this.context = context;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void drawToCanvas(Canvas canvas, float pageDrawPositionLeft, float pageDrawPositionTop, SizeF pageDrawSize) {
        // Only a page with both dimensions zero is skipped; a page with one zero dimension still
        // draws.
        if (pageDrawSize == null || (pageDrawSize.getWidth() == 0 && pageDrawSize.getHeight() == 0)) {
            Log.w(TAG, "Not drawing enrichment on a page with null or 0 size: " + pageDrawSize);
            return;
        }

        Bitmap enrichmentBitmap = getBitmap();
        if (enrichmentBitmap != null) {
            // At densityDpi 320 the factor is 2, so a 200-pixel-wide bitmap becomes 100 dp and
            // then 200 pixels.
            float scaledEnrichmentWidth = convertDpToPixel(enrichmentBitmap.getWidth() * ENRICHMENT_IMAGE_SCALE_FACTOR, context);
            float scaledEnrichmentHeight = convertDpToPixel(enrichmentBitmap.getHeight() * ENRICHMENT_IMAGE_SCALE_FACTOR, context);
            // Page left 10, width 500 and x fraction 0.5 put the anchor at 260; alignment 0.5 with
            // a 200-pixel image moves the left edge to 160, centring the image on that point.
            float enrichmentLeft = getPageDrawPositionX(pageDrawPositionLeft, pageDrawSize) - alignmentXCoordinate * scaledEnrichmentWidth;
            float enrichmentTop = getPageDrawPositionY(pageDrawPositionTop, pageDrawSize) - alignmentYCoordinate * scaledEnrichmentHeight;

            super.draw(canvas,
                    enrichmentLeft,
                    enrichmentTop,
                    scaledEnrichmentWidth,
                    scaledEnrichmentHeight);
        } else {
            Log.e(TAG, "Failed to load enrichment Bitmap with path " + assetPath);
        }
    }

    public float getPageDrawPositionX(float pageDrawPositionLeft, SizeF pageDrawSize) {
        return pageDrawPositionLeft + pagePositionXCoordinate * pageDrawSize.getWidth();
    }

    public float getPageDrawPositionY(float pageDrawPositionTop, SizeF pageDrawSize) {
        return pageDrawPositionTop + pagePositionYCoordinate * pageDrawSize.getHeight();
    }

    private static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 160 dpi is the baseline density where one dp equals one pixel.
        return dp * (metrics.densityDpi / 160f);
    }

    private static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    private static void validateEnrichmentData(Context context,
                                               float pagePositionXCoordinate,
                                               float pagePositionYCoordinate,
                                               float alignmentXCoordinate,
                                               float alignmentYCoordinate,
                                               String assetPath) throws IllegalEnrichmentException {
        // Checks run in a fixed order and only the first failing one is reported as the cause.
        String errorCause = null;
        if (context == null) {
            errorCause = "null context";
        } else if (isInvalidCoordinateValue(pagePositionXCoordinate)) {
            errorCause = "Invalid page position x coordinate";
        } else if (isInvalidCoordinateValue(pagePositionYCoordinate)) {
            errorCause = "Invalid page position y coordinate";
        } else if (assetPath.length() == 0) {
            errorCause = "Empty asset path";
        } else if (isInvalidCoordinateValue(alignmentXCoordinate)) {
            errorCause = "Invalid alignment x coordinate";
        } else if (isInvalidCoordinateValue(alignmentYCoordinate)) {
            errorCause = "Invalid alignment y coordinate";
        }

        if (errorCause != null) {
            throw new IllegalEnrichmentException(errorCause,
                    assetPath, pagePositionXCoordinate, pagePositionYCoordinate,
                    alignmentXCoordinate, alignmentYCoordinate);
        }
    }

    private static boolean isInvalidCoordinateValue(float coordinate) {
        // NaN fails every comparison, so it needs its own test to be rejected; the ends 0 and 1
        // are allowed.
        return Float.isNaN(coordinate) || coordinate < 0.0f || coordinate > 1.0f;
    }

    private Bitmap loadEnrichmentBitmap() {
        // The callbacks are read at load time, so they affect a load only if set before it
        // happens.
        return FileUtils.getBitmapFromPath(context, assetPath, callbacks);
    }

    @Override
    Bitmap getBitmap() {
        // Lazy-loads the enrichment bitmap, and reloads it if it was recycled
        if (enrichmentBitmap == null || enrichmentBitmap.isRecycled()) {
            enrichmentBitmap = loadEnrichmentBitmap();
        }
        return enrichmentBitmap;
    }
}
