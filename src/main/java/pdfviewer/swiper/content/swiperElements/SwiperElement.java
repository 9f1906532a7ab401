package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

/**
 * One position of the swiper: one or two publication pages, or an interstitial.
 */
public abstract class SwiperElement {
    /**
     * @return the publication page indices shown, left to right; empty for an interstitial
     */
    public abstract int[] getPageIndices();

    /**
     * @return the page slots left to right, -1 for a slot left empty
     */
    public abstract int[] getPageSlots();

    public abstract SwiperViewType getViewType();

    /**
     * @return a tag naming the element's contents, the same in every mode
     */
    public abstract String getTag();
}
