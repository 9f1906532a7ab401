/*
 * Renders PDF page slices and thumbnails into bitmaps on one background thread, fed by a priority
 * queue ordered by ascending timestamp. Callers add rendering and page-closing tasks through
 * synchronized methods that drop duplicates already queued or, for rendering, already running; the
 * worker loop tracks the running rendering task in a volatile field for that check. Each rendering
 * task asks pdfFile for a bitmap of its slice, optionally stamps debug outlines, and reports a
 * PagePart, a page error or an out-of-memory signal to the listener. clear drops pending rendering
 * work, and dispose also stops the worker thread.
 */
package pdfviewer.view.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

import pdfviewer.bitmaps.ManagedBitmap;
import pdfviewer.exception.PageRenderingException;
import pdfviewer.model.PagePart;
import pdfviewer.view.PdfViewerSettings;

/**
 * Handles rendering in separate thread,
 * can be canceled and reused.
 * The rendering thread never fails, but
 * it may call error suppliers
 */
public final class RenderingExecutor {

    /**
     * All three callbacks are invoked on the worker thread, not on the thread that queued the
     * task.
     */
    public interface RenderingExecutorListener {
        /**
         * Called when there was a fatal error
         * associated with a particular page
         */
        void onPageError(PageRenderingException ex);

        /**
         * Called when rendering a page ran out of memory
         */
        void onOutOfMemory();

        /**
         * Called for each successfully rendered
         * PagePart
         */
        void onBitmapRendered(PagePart pagePart);
    }

    public static final String TAG = "RendererExecutor";

    /**
     * One pending render of a page slice whose fields are copied into the resulting PagePart;
     * equality uses only page and bounds, so requests for the same slice count as duplicates even
     * if size, timestamp or the thumbnail flag differ.
     */
    private class RenderingTask extends PrioritizedTask {

        int page;
        float width;
        float height;
        /**
         * Slice of the page as fractions of its width and height; thumbnails use the whole page,
         * 0,0 to 1,1.
         */
        RectF bounds;
        boolean thumbnail;
        int gridSize;
        int rowIndex;
        int colIndex;
        /**
         * Null unless debug outlines were on when the task was added; then a minutes:seconds
         * stamp, prefixed "IMG " for thumbnails.
         */
        String debugText;

        RenderingTask(float width, float height, RectF bounds, int page, boolean thumbnail,
                      int gridSize, int rowIndex, int colIndex,
                      long timestamp, String debugText) {

            super(timestamp);
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.thumbnail = thumbnail;
            this.gridSize = gridSize;
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
            this.debugText = debugText;
        }

        @Override
        public void run() {
            try {
                final PagePart part = proceed();
                // A null result covers a zero size, a null bitmap and the out-of-memory path,
                // where onOutOfMemory has already fired; each becomes a page error wrapping a
                // NullPointerException, and runtime exceptions are wrapped too, so the worker loop
                // keeps running.
                if (part != null) {
                    listener.onBitmapRendered(part);
                } else {
                    listener.onPageError(
                            new PageRenderingException(page, new NullPointerException("Unexpected NPE as no bitmap was rendered"))
                    );
                }
            } catch (PageRenderingException ex) {
                listener.onPageError(ex);
            } catch (RuntimeException ex) {
                listener.onPageError(new PageRenderingException(page, ex));
            }
        }

        private PagePart proceed() throws PageRenderingException {
            // Sizes are rounded to whole pixels, so a size under 0.5 in either direction becomes 0
            // and nothing is rendered.
            final int w = Math.round(width);
            final int h = Math.round(height);
            if (w == 0 || h == 0) {
                return null;
            }

            // Render only the slice of the page described by bounds
            final Rect renderBounds = calculateBounds(w, h, bounds);
            ManagedBitmap bitmap;
            try {
                // Only an OutOfMemoryError from this call becomes onOutOfMemory; other errors
                // leave run and are logged and dropped by the worker loop.
                bitmap = pdfFile.renderPageBitmap(w, h, page, renderBounds);
            } catch (OutOfMemoryError e) {
                listener.onOutOfMemory();
                return null;
            }
            if (bitmap == null) {
                return null;
            }

            // Drawing needs a mutable bitmap, so immutable ones skip the outlines; an exception
            // while drawing is only logged and the part is still returned.
            if (pdfViewerSettings.showDebugOutlines && bitmap.getBitmap().isMutable()) {
                try {
                    addDebugOutlinesAndText(bitmap.getBitmap());
                } catch (Exception ex) {
                    Log.e("showDebugOutlines", ex.toString());
                }
            }

            return new PagePart(page, bitmap, bounds, thumbnail, gridSize, rowIndex, colIndex);
        }

        /**
         * Draws a 4-pixel black border inset by 4 pixels on non-thumbnails and, when debugText is
         * set, centers the text on a white box, estimating 26 pixels per character at text size
         * 50.
         */
        private void addDebugOutlinesAndText(Bitmap bitmap) {
            final Canvas canvas = new Canvas(bitmap);
            final int renderWidth = Math.round(bitmap.getWidth());
            final int renderHeight = Math.round(bitmap.getHeight());
            final int black = 0xFF000000;
            final Paint pen = new Paint();

            // draw a border
            pen.setStyle(Paint.Style.STROKE);
            pen.setColor(black);
            pen.setStrokeWidth(4);
            if (!thumbnail) {
                canvas.drawRect(4, 4, renderWidth - 4, renderHeight - 4, pen);
            }

            // draw debug text
            if (debugText != null && debugText.length() > 0) {
                // white padding area
                Paint brush = new Paint();
                brush.setStyle(Paint.Style.FILL_AND_STROKE);
                brush.setColor(0xFFFFFFFF);
                // Example: on a 400x300 bitmap, "12:34" has an estimated half-width of 5*26/2 =
                // 65, so the box spans x 131 to 265 and y 105 to 155, around text starting at x
                // 135 on baseline y 150.
                canvas.drawRect(renderWidth / 2 - 4 - debugText.length() * 26 / 2, renderHeight / 2 - 45, renderWidth / 2 + debugText.length() * 26 / 2, renderHeight / 2 + 5, brush);

                Paint paint = new Paint(pen);
                // Thumbnail stamps are red so they stand apart from black cell stamps.
                paint.setColor((thumbnail) ? 0xFFFF0000 : black);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextSize(50);
                canvas.drawText(debugText, renderWidth / 2 - debugText.length() * 26 / 2, renderHeight / 2, paint);
            }
        }

        /**
         * Maps the whole page into bitmap coordinates so the requested slice lands exactly on the
         * w by h bitmap: move the slice's top-left to the origin, then scale by the inverse of its
         * fractional size. Example: w 1000, h 800, slice left 0.5, top 0.25, width and height 0.5
         * gives translate (-500, -200) and scale 2, turning (0,0,1000,800) into
         * (-1000,-400,1000,1200), a 2000 by 1600 page offset so only the slice is visible.
         */
        private Rect calculateBounds(int width, int height, RectF pageSliceBounds) {
            Matrix transformation = new Matrix();
            transformation.reset();
            transformation.postTranslate(-pageSliceBounds.left * width, -pageSliceBounds.top * height);
            transformation.postScale(1 / pageSliceBounds.width(), 1 / pageSliceBounds.height());
            RectF dfRect = new RectF(0, 0, width, height);
            transformation.mapRect(dfRect);

            Rect bounds = new Rect();
            dfRect.round(bounds);
            return bounds;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RenderingTask that = (RenderingTask) o;

            return page == that.page && bounds.equals(that.bounds);

        }

        @Override
        public String toString() {
            return "RenderingTask{" +
                    "page=" + page +
                    (thumbnail ? " THUMB" : "") +
                    ((!thumbnail) ? " bounds=" + bounds : "") +
                    '}';
        }
    }

    /**
     * Releases pages outside the given range through pdfFile.closePages on the worker thread; its
     * timestamp of 0 places it ahead of queued tasks with positive timestamps.
     */
    private class CloseTask extends PrioritizedTask {

        private final int leftBound;

        private final int rightBound;

        CloseTask(int leftBound, int rightBound) {
            super(0);
            this.leftBound = leftBound;
            this.rightBound = rightBound;
        }

        @Override
        public void run() {
            pdfFile.closePages(leftBound, rightBound);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CloseTask closeTask = (CloseTask) o;

            return leftBound == closeTask.leftBound && rightBound == closeTask.rightBound;

        }

        /**
         * Combines both bounds, matching equals, so equal close tasks hash alike.
         */
        @Override
        public int hashCode() {
            int result = leftBound;
            result = 31 * result + rightBound;
            return result;
        }
    }

    /**
     * Base for queued work; the queue takes the lowest timestamp first, so older requests run
     * before newer ones, and equal timestamps have no set order.
     */
    private static abstract class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
        final long timestamp;

        PrioritizedTask(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public int compareTo(PrioritizedTask another) {
            return Long.compare(timestamp, another.timestamp);
        }
    }

    /**
     * A single thread runs the loop below, so queued tasks never run concurrently with each other.
     */
    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

    private final PriorityBlockingQueue<PrioritizedTask> workQueue = new PriorityBlockingQueue<>();

    /**
     * Set only while a rendering task runs, so addRenderingTask can skip a request already in
     * progress; volatile because caller threads read it.
     */
    private volatile RenderingTask currentRenderingTask;

    private final RenderingExecutorListener listener;
    final PdfFile pdfFile;
    private PdfViewerSettings pdfViewerSettings;

    public RenderingExecutor(PdfFile pdfFile, PdfViewerSettings pdfViewerSettings, RenderingExecutorListener listener) {
        this.listener = listener;
        this.pdfFile = pdfFile;
        this.pdfViewerSettings = pdfViewerSettings;

        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take blocks until work arrives; an interrupt, as from dispose, ends the
                        // loop.
                        final PrioritizedTask task = workQueue.take();
                        if (task instanceof RenderingTask) {
                            currentRenderingTask = (RenderingTask) task;
                            task.run();
                            currentRenderingTask = null;
                        } else {
                            task.run();
                        }
                    } catch (InterruptedException ex) {
                        break;
                    } catch (Throwable ex) {
                        Log.e(TAG, "Dropped a rendering task", ex);
                        currentRenderingTask = null;
                    }
                }
            }
        });
    }

    /**
     * A thumbnail always covers the whole page as a single cell: grid size 1, row 0, column 0.
     */
    public synchronized void addThumbnailRenderingTask(int page, float width, float height, long timestamp) {
        addRenderingTask(page, width, height, new RectF(0, 0, 1, 1), true, 1, 0, 0, timestamp);
    }

    public synchronized void addPdfCellRenderingTask(int page, float width, float height, RectF bounds,
                                                     int gridSize, int rowIndex, int colIndex,
                                                     long timestamp) {
        addRenderingTask(page, width, height, bounds, false, gridSize, rowIndex, colIndex, timestamp);
    }

    private synchronized void addRenderingTask(int page, float width, float height, RectF bounds, boolean thumbnail,
                                               int gridSize, int rowIndex, int colIndex, long timestamp) {
        String debugText = null;
        if(pdfViewerSettings.showDebugOutlines) {
            final Date date = new Date();
            // The stamp is taken when the request is added, not when it is rendered.
            debugText = date.getMinutes() + ":" + date.getSeconds();
            if (thumbnail) debugText = "IMG " + debugText;
        }

        RenderingTask task = new RenderingTask(width, height, bounds, page, thumbnail, gridSize, rowIndex, colIndex, timestamp, debugText);
        // contains uses RenderingTask.equals, so an already queued request for the same page and
        // bounds keeps its original size and timestamp and the new one is dropped.
        if (workQueue.contains(task)) {
            return;
        }

        // equals returns false for null, so this check passes when nothing is rendering.
        if (task.equals(currentRenderingTask)) {
            return;
        }

        workQueue.add(task);
    }

    /**
     * Only an identical range already waiting is dropped; different ranges are all queued.
     */
    public synchronized void scheduleCloseUnusedPages(int leftBound, int rightBound) {
        CloseTask task = new CloseTask(leftBound, rightBound);
        if (workQueue.contains(task)) {
            return;
        }

        workQueue.add(task);
    }

    /**
     * Removes only pending rendering tasks, keeping thumbnails unless removeThumbnails is set;
     * close tasks and the task already running stay. Not synchronized with the add methods;
     * removal goes through the queue's own iterator.
     */
    public void clear(boolean removeThumbnails) {
        final Iterator<PrioritizedTask> iterator = workQueue.iterator();
        while (iterator.hasNext()) {
            PrioritizedTask task = iterator.next();
            if (task instanceof RenderingTask && (removeThumbnails || !((RenderingTask) task).thumbnail)) {
                iterator.remove();
            }
        }
    }

    public void dispose() {
        clear(true);
        // shutdownNow interrupts the worker thread, and the loop ends when take observes it.
        workExecutor.shutdownNow();
    }

    /**
     * The debug flag is read when a task is added, for its stamp, and again when it runs, so a
     * change in between can give a border with no text or a stamp that is never drawn.
     */
    public void updatePdfSettings(PdfViewerSettings pdfViewerSettings) {
        this.pdfViewerSettings = pdfViewerSettings;
    }
}
