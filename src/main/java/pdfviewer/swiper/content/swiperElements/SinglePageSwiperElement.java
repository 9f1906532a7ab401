/*
 * One page alone in a position, so its single slot is never empty and equals its page index: page
 * 2 gives slots {2} and tag "page-2".
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

public class SinglePageSwiperElement extends SwiperElement {
    private final int pageIndex;

    public SinglePageSwiperElement(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int[] getPageIndices() {
        return new int[]{pageIndex};
    }

    @Override
    public int[] getPageSlots() {
        return getPageIndices();
    }

    @Override
    public SwiperViewType getViewType() {
        return SwiperViewType.PDF_PAGE;
    }

    @Override
    public String getTag() {
        return "page-" + pageIndex;
    }
}
