// Stand-in for the photoview fork's PhotoViewAttacher: pinch, double-tap and drag zoom/pan of one view, kept in a matrix, and a tap callback.
package com.twipemobile.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    public interface OnMatrixChangedListener {
        void onMatrixChanged(Matrix displayMatrix);
    }

    private final View view;
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private boolean doubleTapEnabled = true;
    private float contentWidth = -1;
    private float contentHeight = -1;
    private OnPhotoTapListener onPhotoTapListener;
    private OnMatrixChangedListener onMatrixChangedListener;

    public PhotoViewAttacher(View view) {
        this.view = view;
        GestureDetector.SimpleOnGestureListener gestures = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!doubleTapEnabled) {
                    reportTap(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (doubleTapEnabled) {
                    reportTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled) {
                    return false;
                }
                float scale = getScale();
                float next = scale < midScale ? midScale : (scale < maxScale ? maxScale : minScale);
                // The zoom jumps to the next level at once, whereas the PhotoView library animates
                // its double-tap zoom.
                scaleBy(next / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag moves the content only while the finger is down, with no fling
                // afterwards, whereas PhotoView keeps the content moving after a fling.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        };
        gestureDetector = new GestureDetector(view.getContext(), gestures);
        scaleGestureDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed in, the parent (e.g. a pager) must not take the drag away.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > minScale);
        }
        return true;
    }

    private void reportTap(MotionEvent e) {
        if (onPhotoTapListener == null) {
            return;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {e.getX(), e.getY()};
        inverse.mapPoints(point);
        onPhotoTapListener.onPhotoTap(view, point[0], point[1]);
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float target = Math.max(minScale, Math.min(maxScale, getScale() * factor));
        factor = target / getScale();
        matrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.onMatrixChangedListener = listener;
    }

    public void setDoubleTapEnabled(boolean enabled) {
        this.doubleTapEnabled = enabled;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float scale) {
        this.minScale = scale;
    }

    public void setMediumScale(float scale) {
        this.midScale = scale;
    }

    public void setMaximumScale(float scale) {
        this.maxScale = scale;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales around the centre of the view.
     */
    public void setScale(float scale) {
        float clamped = Math.max(minScale, Math.min(maxScale, scale));
        matrix.postScale(clamped / getScale(), clamped / getScale(), view.getWidth() / 2f, view.getHeight() / 2f);
        applyMatrix();
    }

    /**
     * Size of what is shown, in the view's unzoomed coordinates; by default the view's own size.
     * Panning keeps it covering the view.
     */
    public void setContentSize(float width, float height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    /**
     * Applies the current bounds again, e.g. after a size change.
     */
    public void update() {
        applyMatrix();
    }

    public Matrix getDisplayMatrix() {
        return new Matrix(matrix);
    }

    private void applyMatrix() {
        float viewWidth = view.getWidth();
        float viewHeight = view.getHeight();
        RectF content = new RectF(0, 0, contentWidth < 0 ? viewWidth : contentWidth, contentHeight < 0 ? viewHeight : contentHeight);
        matrix.mapRect(content);
        matrix.postTranslate(boundShift(content.left, content.right, viewWidth), boundShift(content.top, content.bottom, viewHeight));
        // The ImageView's scale type is left unchanged here, and Android uses an image matrix only
        // with ScaleType.MATRIX, whereas PhotoView switches its view to that scale type itself.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageMatrix(matrix);
        }
        if (onMatrixChangedListener != null) {
            onMatrixChangedListener.onMatrixChanged(getDisplayMatrix());
        }
    }

    /**
     * Shift that keeps [start, end] covering [0, size], or centred when it is smaller.
     */
    private static float boundShift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
