/*
 * Holds at most one listener per viewer event and forwards each event to it through a matching
 * call method, doing nothing when that listener is unset. Setters replace the stored listener, and
 * clear drops every listener at once. The only state besides the listeners is the last page group
 * reported as changed. It lets repeated visible-page reports for the same group be dropped.
 */
package pdfviewer.listener;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Arrays;

public class Callbacks {

    private OnLoadCompleteListener onLoadCompleteListener;
    private OnPageErrorListener onPageErrorListener;
    private OnRenderListener onRenderListener;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;
    private OnTapListener onTapListener;
    private OnPageTapListener onPageTapListener;
    private OnLongPressListener onLongPressListener;
    private OnVisibleAreaChangeListener onVisibleAreaChangeListener;
    private OnDebugLogListener onDebugLogListener;
    private OnInterstitialImpressionListener onInterstitialImpressionListener;

    // SO that we don't trigger page changed with identical pages groups
    private Integer[] prevOnPagesChangedIndices;

    public void setOnLoadComplete(OnLoadCompleteListener onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    public void callOnLoadComplete(int nbPages, float pdfWidth, float pdfHeight) {
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.loadComplete(nbPages, pdfWidth, pdfHeight);
        }
    }

    public void setOnPageError(OnPageErrorListener onPageErrorListener) {
        this.onPageErrorListener = onPageErrorListener;
    }

    /**
     * Call the page error callback when it's defined
     *
     * @param page  The page with error
     * @param error The error cause
     * @return true if the error has been handled
     */
    public boolean callOnPageError(int page, Throwable error) {
        // The return value tells the caller whether someone took the error; with no listener it
        // returns false so the caller can handle the error itself.
        if (onPageErrorListener != null) {
            onPageErrorListener.onPageError(page, error);
            return true;
        } else {
            return false;
        }
    }

    public void setOnRender(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    public void callOnRender(int nbPages) {
        if (onRenderListener != null) {
            onRenderListener.onInitiallyRendered(nbPages);
        }
    }

    public void setOnPageChange(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public void callOnVisiblePagesChanged(Integer[] displayedIndices) {
        // Arrays.equals compares element by element and treats two nulls as equal. So [2, 3] after
        // [2, 3] is suppressed while [3, 4] is delivered, and a null group before any report is
        // also suppressed.
        boolean identicalPages = Arrays.equals(displayedIndices, prevOnPagesChangedIndices);
        if (onPageChangeListener != null && !identicalPages) {
            // The previous group is only recorded when a listener is present. The caller's array
            // reference is kept, so changing that array afterwards changes what the next
            // comparison sees.
            prevOnPagesChangedIndices = displayedIndices;
            onPageChangeListener.onPageChanged(displayedIndices);
        }
    }

    public void setOnPageScroll(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    /**
     * Unlike page changes, scroll reports are not deduplicated; every call reaches the listener
     * when one is set.
     */
    public void callOnPageScroll(Integer[] newPagesDisplayed, float positionOffset) {
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(newPagesDisplayed, positionOffset);
        }
    }

    public void setOnTap(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public boolean callOnTap(MotionEvent event) {
        // Short-circuits to false when no listener is set; otherwise the listener's own result
        // tells the caller whether the tap was consumed.
        return onTapListener != null && onTapListener.onTap(event);
    }

    public void setOnPageTap(OnPageTapListener onPageTapListener) {
        this.onPageTapListener = onPageTapListener;
    }

    public void callOnPageTap(int pageIndex, PointF tapPositionInPage) {
        if (onPageTapListener != null) {
            onPageTapListener.onPageTapped(pageIndex, tapPositionInPage);
        }
    }

    public void setOnLongPress(OnLongPressListener onLongPressListener) {
        this.onLongPressListener = onLongPressListener;
    }

    public void callOnLongPress(MotionEvent e) {
        if (onLongPressListener != null) {
            onLongPressListener.onLongPress(e);
        }
    }

    public void setOnVisibleAreaChangeListener(OnVisibleAreaChangeListener onVisibleAreaChangeListener) {
        this.onVisibleAreaChangeListener = onVisibleAreaChangeListener;
    }

    public void callOnVisibleAreaChanged(VisibleAreaChangedEvent event) {
        if (onVisibleAreaChangeListener != null) {
            onVisibleAreaChangeListener.onVisibleAreaChanged(event);
        }
    }

    public void setOnDebugLogListener(OnDebugLogListener onDebugLogListener) {
        this.onDebugLogListener = onDebugLogListener;
    }

    /**
     * Both messages are passed through unchanged; without a listener they are dropped.
     */
    public void receiveDebugLog(String message, String developperMessage) {
        if (onDebugLogListener != null) {
            onDebugLogListener.onDebugLog(message, developperMessage);
        }
    }

    public void setOnInterstitialImpressionListener(OnInterstitialImpressionListener onInterstitialImpressionListener) {
        this.onInterstitialImpressionListener = onInterstitialImpressionListener;
    }

    public void callOnInterstitialImpression(String impressionViewId) {
        // Without a listener the impression id is silently dropped.
        if (onInterstitialImpressionListener != null)
            onInterstitialImpressionListener.onInterstitialImpression(impressionViewId);
    }

    public void clear() {
        onLoadCompleteListener = null;
        onPageErrorListener = null;
        onRenderListener = null;
        onPageChangeListener = null;
        onPageScrollListener = null;
        onTapListener = null;
        onPageTapListener = null;
        onLongPressListener = null;
        onVisibleAreaChangeListener = null;
        onDebugLogListener = null;
        onInterstitialImpressionListener = null;

        // Resetting the remembered group means the first page report after clear is delivered even
        // if it matches the last one.
        prevOnPagesChangedIndices = null;
    }
}
