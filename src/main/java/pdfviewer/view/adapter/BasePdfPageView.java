package pdfviewer.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.twipemobile.photoview.OnPhotoTapListener;
import com.twipemobile.photoview.PhotoViewAttacher;

import pdfviewer.view.PdfViewerSettings;

/**
 * Base for page views: a horizontal LinearLayout whose zoom, scale and tap gestures go through a
 * PhotoViewAttacher, and whose page drawing is handed to the PdfPageListener.
 */
public abstract class BasePdfPageView extends LinearLayout implements OnPhotoTapListener {
    /**
     * Pdf page view listener for {@link BasePdfPageView}
     */
    public interface PdfPageListener {

        /**
         * Triggers when the rendered part of a page has changed.
         */
        void onRenderRangeChanged(PdfPageDataHolder... pageData);

        /**
         * Triggers if the area that the user sees of this page changed.
         */
        void onAreaInViewChanged(PdfPageDataHolder... pageData);

        /**
         * Draws the page data of the given holder onto the {@link Canvas} of a BasePdfPageView.
         *
         * @return true when the canvas got drawn onto, used to determine whether to show debug outlines
         */
        boolean onDraw(Canvas canvas, PdfPageDataHolder holder, float leftOffset, float topOffset);

        /**
         * Triggered when the user taps on the page at the given point.
         */
        void onPdfPageTapped(final int pageNr, final PointF tapRelativeToPage);
    }

    /**
     * Not null-checked. drawPage and addLogo read it directly.
     */
    protected PdfViewerSettings pdfViewerSettings;

    /**
     * Attacher handling the zoom, scale and tap gestures of this view.
     */
    protected final PhotoViewAttacher attacher = new PhotoViewAttacher(this);

    /**
     * The listener of this page view.
     */
    public PdfPageListener listener;

    /**
     * The matrix that is used to draw the render onto the canvas.
     */
    protected final Matrix matrix = new Matrix();

    /**
     * The listener of the PdfPageData
     */
    protected final PdfPageDataHolder.PdfPageDataHolderListener pdfPageDataHolderListener = this::resetAndInvalidate;

    /**
     * The attacher field is initialised before this body runs, so the tap listener can be set
     * right away. listener may be null, in which case drawPage draws nothing.
     */
    public BasePdfPageView(Context context, PdfPageListener listener, PdfViewerSettings pdfViewerSettings) {
        super(context);
        this.attacher.setOnPhotoTapListener(this);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.pdfViewerSettings = pdfViewerSettings;
        this.listener = listener;
    }

    /**
     * Updates the matrix this view is drawn with, invalidating the view if it differs from the current one.
     * A null matrix resets it to identity.
     *
     * @param matrix                     the new matrix to draw this view's canvas with
     * @param pdfPageDataHolderViewRange the view range of the {@link PdfPageDataHolder} linked to this view
     */
    public void updateDrawMatrix(Matrix matrix, RectF pdfPageDataHolderViewRange) {
        if (matrix == null) {
            if (!this.matrix.isIdentity()) {
                this.matrix.reset();
                invalidate();
            }
        } else if (!this.matrix.equals(matrix)) {
            // set copies the values, so the caller may keep reusing its own Matrix.
            this.matrix.set(matrix);
            invalidate();
        }
    }

    public abstract SizeF getBitmapSize();

    public void resetScale() {
        attacher.setScale(
            attacher.getMinimumScale());

        attacher.update();
    }

    public final void setSettings(float maxZoom, float midZoom, float minZoom, boolean isDoubleTapEnabled) {
        this.attacher.setMaximumScale(maxZoom);
        this.attacher.setMediumScale(midZoom);
        this.attacher.setMinimumScale(minZoom);
        setDoubleTapEnabled(isDoubleTapEnabled);
    }

    protected abstract boolean isFunky();

    protected abstract void resetAndInvalidate();

    /**
     * @param canvas           the rectangle to draw onto
     * @param canvasOffsetLeft how much further off the canvas left is, when larger than the logical canvas rectangle
     * @param canvasOffsetTop  how much further off the canvas top is, when larger than the logical canvas rectangle
     * @param pageDataHolder   the page data holder to read the PDF bitmap data from
     * @return whether the given canvas is filled with a drawing
     */
    protected final boolean drawPage(final Canvas canvas, final float canvasOffsetLeft, final float canvasOffsetTop, PdfPageDataHolder pageDataHolder) {
        if (listener != null && pageDataHolder != null) {
            // Let the listener draw the page onto the canvas
            boolean isBitmapDrawnOnCanvas = listener.onDraw(canvas, pageDataHolder, canvasOffsetLeft, canvasOffsetTop);

            // Debug marks only follow a draw the listener reported, so pages that drew nothing
            // stay unmarked.
            if (pdfViewerSettings.showDebugOutlines && isBitmapDrawnOnCanvas) {
                // Logical rectangle around canvas
                Paint normalPaint = new Paint();
                // The 0xFF prefix is full alpha: red for funky pages, dark gray otherwise.
                normalPaint.setColor(isFunky() ? 0xFFFF0000 : 0xFF444444);
                normalPaint.setStrokeWidth(1.5f);
                normalPaint.setStyle(Paint.Style.STROKE);
                // The outline uses the view size while the corner dots use the canvas size. The
                // two differ when the canvas is larger than the view.
                canvas.drawRect(0, 0, getWidth(), getHeight(), normalPaint);

                Paint cornerPaint = new Paint();
                cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                cornerPaint.setColor(isFunky() ? 0xFFFF0000 : 0xFF444444);
                cornerPaint.setStrokeWidth(5);
                canvas.drawCircle(0, 0, 5, cornerPaint);
                canvas.drawCircle(canvas.getWidth(), 0, 5, cornerPaint);
                canvas.drawCircle(0, canvas.getHeight(), 5, cornerPaint);
                canvas.drawCircle(canvas.getWidth(), canvas.getHeight(), 5, cornerPaint);
            }
            if (pdfViewerSettings.showNormalizedGridDebugOutlines && isBitmapDrawnOnCanvas) {
                drawNormalizedPageGrid(canvas);
            }
            return isBitmapDrawnOnCanvas;
        }
        return false;
    }

    protected abstract void drawNormalizedPageGrid(final Canvas canvas);

    private void setDoubleTapEnabled(boolean isEnabled) {
        attacher.setDoubleTapEnabled(isEnabled);
    }

    protected View addLogo() {
        View result;
        Bitmap loadingLogo = pdfViewerSettings.loadingLogo;
        // Without a logo, an indeterminate progress bar is shown instead.
        if (loadingLogo == null) {
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            result = progressBar;
        } else {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(loadingLogo);
            result = imageView;
        }
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the logo share leftover horizontal space with weighted siblings, and
        // CENTER keeps it in the middle of its share.
        logoParams.weight = 1.0f;
        logoParams.gravity = Gravity.CENTER;
        addView(result, logoParams);
        return result;
    }

    protected View addEmptyView() {
        View result;
        result = new View(getContext());
        // Zero width with weight 1 makes this view take an equal share of the remaining width
        // rather than sizing to content.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.weight = 1.0f;
        logoParams.gravity = Gravity.CENTER;
        addView(result, logoParams);
        return result;
    }

    protected void setViewVisibility(View v, boolean visible) {
        if (v != null) {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space, so siblings don't shift when it is
                // hidden. Null views are ignored.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Draws 10 lines each way at fractions 0.0 to 0.9 of width and height, with no line at 1.0.
     * With a width of 1000, lines fall at x = 0, 100, ..., 900.
     */
    protected void drawNormalizedGrid(float offsetLeft, float offsetTop, float width, float height, Canvas canvas) {
        int mMatrixGridEdges = 10;
        Paint crossPaint = new Paint();
        crossPaint.setColor(0xFFFFFFFF);
        crossPaint.setStrokeWidth(1f);
        crossPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint gridPaint = new Paint();
        gridPaint.setColor(0xFF000000);
        gridPaint.setStrokeWidth(0.5f);
        gridPaint.setStyle(Paint.Style.STROKE);

        Paint gridFillPaint = new Paint(gridPaint);
        gridFillPaint.setStyle(Paint.Style.FILL);
        gridFillPaint.setTextSize(10);

        Paint gridFillPaintWhite = new Paint(gridFillPaint);
        gridFillPaintWhite.setStyle(Paint.Style.FILL_AND_STROKE);
        gridFillPaintWhite.setColor(Color.WHITE);
        gridFillPaintWhite.setTextSize(10);

        float blockHeight = height / ((float) mMatrixGridEdges);
        float blockWidth = width / ((float) mMatrixGridEdges);
        for (int i = 0; i < mMatrixGridEdges; ++i) {
            float y = i * blockHeight;
            RectF crossRectF = new RectF(0, y - 0.5f, width, y + 0.5f);
            crossRectF.offset(offsetLeft, offsetTop);
            RectF gridRectF = new RectF(0, y, width, y);
            gridRectF.offset(offsetLeft, offsetTop);

            // Each line is a 1 px white band under a 0.5 px black line, so it shows on both light
            // and dark pages.
            canvas.drawRect(crossRectF, crossPaint);
            canvas.drawLine(gridRectF.left, gridRectF.top, gridRectF.right, gridRectF.bottom, gridPaint);
            // The white text is drawn first and the black text over it, leaving a light edge
            // around the label. The label is i / 10 truncated to two decimals, e.g. i = 3 gives
            // "0.3".
            canvas.drawText("" + ((int) (100 * (i / ((float) mMatrixGridEdges))) / 100f), offsetLeft + 1, offsetTop + y - 1, gridFillPaintWhite);
            canvas.drawText("" + ((int) (100 * (i / ((float) mMatrixGridEdges))) / 100f), offsetLeft + 1, offsetTop + y - 1, gridFillPaint);

            float x = i * blockWidth;
            crossRectF.set(x - 0.5f, 0, x + 0.5f, height);
            crossRectF.offset(offsetLeft, offsetTop);
            gridRectF.set(x, 0, x, height);
            gridRectF.offset(offsetLeft, offsetTop);

            canvas.drawRect(crossRectF, crossPaint);
            canvas.drawLine(gridRectF.left, gridRectF.top, gridRectF.right, gridRectF.bottom, gridPaint);
            // Column labels sit 20 px below the top edge, while row labels sit 1 px above their
            // line.
            canvas.drawText("" + ((int) (100 * (i / ((float) mMatrixGridEdges))) / 100f), offsetLeft + x + 1, offsetTop + 20, gridFillPaintWhite);
            canvas.drawText("" + ((int) (100 * (i / ((float) mMatrixGridEdges))) / 100f), offsetLeft + x + 1, offsetTop + 20, gridFillPaint);
        }
    }
}
