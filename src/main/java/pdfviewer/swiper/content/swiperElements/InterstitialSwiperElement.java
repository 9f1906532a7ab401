/*
 * An interstitial position keyed by the page number it follows. It shows no pages, so both page
 * arrays are empty, and its tag, e.g. "interstitial-4", is what sets it apart from other
 * positions.
 */
package pdfviewer.swiper.content.swiperElements;

import pdfviewer.swiper.content.SwiperViewType;

/**
 * The interstitial shown after a page, by page number (counted from 1).
 */
public class InterstitialSwiperElement extends SwiperElement {
    private final int pageNumber;

    public InterstitialSwiperElement(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public int[] getPageIndices() {
        return new int[0];
    }

    @Override
    public int[] getPageSlots() {
        return new int[0];
    }

    @Override
    public SwiperViewType getViewType() {
        return SwiperViewType.INTERSTITIAL;
    }

    @Override
    public String getTag() {
        return "interstitial-" + pageNumber;
    }
}
