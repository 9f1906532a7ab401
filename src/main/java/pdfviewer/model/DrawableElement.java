/*
 * Base for elements that stretch a subclass-supplied bitmap into a given rectangle on a canvas,
 * logging and skipping the draw when the canvas or bitmap is unusable.
 */
package pdfviewer.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

public abstract class DrawableElement {
    private static final String TAG = "DrawableElement";

    /**
     * One filtering paint is shared by all elements so scaled bitmaps are smoothed.
     */
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final RectF dstRect = new RectF();

    abstract Bitmap getBitmap();

    protected void draw(Canvas canvas, float drawLeft, float drawTop, float drawWidth, float drawHeight) {
        Bitmap drawableBitmap = getBitmap();
        if (canvas == null) {
            Log.e(TAG, "Trying to draw on null canvas");
            return;
        }
        if (drawableBitmap == null) {
            Log.e(TAG, "Trying to draw null bitmap");
            return;
        }
        if (drawableBitmap.isRecycled()) {
            Log.e(TAG, "Trying to use recycled bitmap for drawing");
            return;
        }

        // Width and height are turned into right and bottom edges; a null source rect draws the
        // whole bitmap.
        dstRect.set(drawLeft, drawTop, drawWidth + drawLeft, drawHeight + drawTop);
        canvas.drawBitmap(drawableBitmap, null, dstRect, PAINT);
    }
}
