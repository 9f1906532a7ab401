package pdfviewer.listener;

import android.graphics.RectF;

import java.util.List;

/**
 * The parts of the publication pages that are in view, each as a page-relative rectangle.
 */
public class VisibleAreaChangedEvent {
    public static class VisiblePart {
        public final int pageIndex;
        /** Visible part of the page, relative to the whole page size. Values in [0;1] */
        public final RectF pageRelativeArea;

        public VisiblePart(int pageIndex, RectF pageRelativeArea) {
            this.pageIndex = pageIndex;
            this.pageRelativeArea = pageRelativeArea;
        }

        public boolean isVisible() {
            return pageRelativeArea != null && !pageRelativeArea.isEmpty();
        }

        /**
         * Share of the page area in view, from 0 to 100.
         */
        public float getPercentageInView() {
            return isVisible() ? pageRelativeArea.width() * pageRelativeArea.height() * 100f : 0f;
        }
    }

    public final List<VisiblePart> visibleParts;

    public VisibleAreaChangedEvent(List<VisiblePart> visibleParts) {
        this.visibleParts = visibleParts;
    }
}
