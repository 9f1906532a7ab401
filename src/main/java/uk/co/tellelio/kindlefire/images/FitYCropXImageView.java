/*
 * Scales its drawable so that its height exactly fills the view's measured height, keeps the
 * aspect ratio, and centres it horizontally so any extra width is cropped equally on both sides.
 * The matrix is computed in onMeasure the first time a drawable is present, and the fitted flag
 * stops later measures from recomputing it.
 */
package uk.co.tellelio.kindlefire.images;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitYCropXImageView extends ImageView {
    /**
     * Set once the matrix is applied and never reset, so a drawable set later keeps the first fit.
     */
    boolean fitted = false;
    private final RectF sourceRect = new RectF(0, 0, 0, 0);
    private final RectF targetRect = new RectF(0, 0, 0, 0);
    private final Matrix fitMatrix = new Matrix();

    public FitYCropXImageView(Context context) {
        super(context);
        // MATRIX scale type makes the view draw with the matrix from setImageMatrix; other scale
        // types would ignore it.
        setScaleType(ScaleType.MATRIX);
    }

    public FitYCropXImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public FitYCropXImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!fitted) {
            final Drawable drawable = getDrawable();
            if (drawable != null) {
                final int viewHeight = getMeasuredHeight();
                final int viewWidth = getMeasuredWidth();
                final int bitmapWidth = drawable.getIntrinsicWidth();
                final int bitmapHeight = drawable.getIntrinsicHeight();
                sourceRect.set(0, 0, bitmapWidth, bitmapHeight);

                // Example: a 400x300 view and a 200x100 bitmap give sf 3, hw 300 and centre 200,
                // so the target is x -100 to 500 and y 0 to 300. Integer division rounds an odd
                // width down.
                final float cropXCentre = viewWidth / 2;
                // scale factor to fit the height of the view
                final float sf = (float) viewHeight / bitmapHeight;
                // the width of half of the scaled width
                final float hw = (sf * bitmapWidth) / 2f;
                // target view area - 0 top y, viewHeight bottom y, crop left/right x
                targetRect.set(cropXCentre - hw, 0, cropXCentre + hw, viewHeight);

                fitMatrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
                setImageMatrix(fitMatrix);
                fitted = true;
                // make sure we still get a size
                requestLayout();
            }
        }
    }
}
