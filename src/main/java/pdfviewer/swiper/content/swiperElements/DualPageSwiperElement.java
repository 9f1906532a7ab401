/*
 * One spread of dual page mode, with -1 marking an empty side; the static factories are the only
 * way to build one. Page indices drop the empty side while page slots keep it, e.g.
 * createRightPageSwiperElement(0) gives indices {0}, slots {-1, 0} and tag "spread--1-0".
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

/**
 * A spread: a left and a right page, or one of them alone on its side.
 */
public class DualPageSwiperElement extends SwiperElement {
    private final int leftPageIndex;
    private final int rightPageIndex;

    private DualPageSwiperElement(int leftPageIndex, int rightPageIndex) {
        this.leftPageIndex = leftPageIndex;
        this.rightPageIndex = rightPageIndex;
    }

    public static DualPageSwiperElement createDualPageSwiperElement(int leftPageIndex, int rightPageIndex) {
        return new DualPageSwiperElement(leftPageIndex, rightPageIndex);
    }

    public static DualPageSwiperElement createLeftPageSwiperElement(int pageIndex) {
        return new DualPageSwiperElement(pageIndex, -1);
    }

    public static DualPageSwiperElement createRightPageSwiperElement(int pageIndex) {
        return new DualPageSwiperElement(-1, pageIndex);
    }

    @Override
    public int[] getPageIndices() {
        // One side is checked at a time, so a spread with two pages lists both, left first.
        if (leftPageIndex < 0) {
            return new int[]{rightPageIndex};
        } else if (rightPageIndex < 0) {
            return new int[]{leftPageIndex};
        }
        return new int[]{leftPageIndex, rightPageIndex};
    }

    @Override
    public int[] getPageSlots() {
        return new int[]{leftPageIndex, rightPageIndex};
    }

    @Override
    public SwiperViewType getViewType() {
        return SwiperViewType.PDF_PAGE;
    }

    @Override
    public String getTag() {
        return "spread-" + leftPageIndex + "-" + rightPageIndex;
    }
}
