/*
 * Holds the ordered swiper elements of one mode and answers, for a position, what it shows: a view
 * type and tag, page slots, page indices and their data holders, or an interstitial. Every
 * position lookup goes through getSwiperElement, which throws for positions outside the list; the
 * methods returning arrays or lists catch that and return an empty result, while the others pass
 * the exception on. The reverse lookups scan the elements from the start and return the first
 * match.
 */
package pdfviewer.swiper.content;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pdfviewer.swiper.PublicationData;
import pdfviewer.swiper.content.swiperElements.InterstitialSwiperElement;
import pdfviewer.swiper.content.swiperElements.SwiperElement;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * What the swiper shows at each of its positions, in one mode (single or dual page).
 */
public abstract class PublicationSwiperContents {
    protected final PublicationData publicationData;
    private final List<SwiperElement> swiperElements;

    protected PublicationSwiperContents(PublicationData publicationData, List<SwiperElement> swiperElements) {
        this.publicationData = publicationData;
        this.swiperElements = swiperElements;
    }

    public PublicationData getPublicationData() {
        return publicationData;
    }

    public int getNbOfSwiperElements() {
        return swiperElements.size();
    }

    private SwiperElement getSwiperElement(int swiperPosition) throws IllegalSwiperIndexException {
        // Valid positions run from 0 to size - 1; for an empty list every position throws.
        if (swiperPosition < 0 || swiperPosition >= swiperElements.size()) {
            throw new IllegalSwiperIndexException(swiperPosition, swiperElements.size());
        }
        return swiperElements.get(swiperPosition);
    }

    public SwiperViewType getViewTypeForSwiperPosition(int swiperPosition) throws IllegalSwiperIndexException {
        return getSwiperElement(swiperPosition).getViewType();
    }

    public String getViewTagForSwiperPosition(int swiperPosition) throws IllegalSwiperIndexException {
        return getSwiperElement(swiperPosition).getTag();
    }

    /**
     * @return the pages left to right, null for an empty slot; empty for a position outside the
     * swiper or an interstitial
     */
    public List<PdfPageDataHolder> getPageSlotsForSwiperPosition(int swiperPosition) {
        List<PdfPageDataHolder> pages = new ArrayList<>();
        try {
            for (int pageIndex : getSwiperElement(swiperPosition).getPageSlots()) {
                // A slot of -1 becomes null, so a dual page view keeps a lone page on its side:
                // slots {-1, 7} give [null, holder of page 7].
                pages.add(pageIndex < 0 ? null : publicationData.getPage(pageIndex));
            }
        } catch (IllegalSwiperIndexException ignored) {
        }
        return pages;
    }

    public int[] getPublicationPageIndicesForSwiperPosition(int swiperPosition) {
        try {
            return getSwiperElement(swiperPosition).getPageIndices();
        } catch (IllegalSwiperIndexException e) {
            return new int[0];
        }
    }

    public List<PdfPageDataHolder> getPublicationPagesForSwiperPosition(int swiperPosition) {
        List<PdfPageDataHolder> pages = new ArrayList<>();
        for (int pageIndex : getPublicationPageIndicesForSwiperPosition(swiperPosition)) {
            pages.add(publicationData.getPage(pageIndex));
        }
        return pages;
    }

    /**
     * @return the pages of the positions just before and after the given one
     */
    public List<PdfPageDataHolder> getNeighbouringPublicationPagesForSwiperPosition(int swiperPosition) {
        List<PdfPageDataHolder> pages = getPublicationPagesForSwiperPosition(swiperPosition - 1);
        // Positions past either end yield no pages, so at position 0 only the following position's
        // pages are returned; an interstitial neighbour adds nothing either.
        pages.addAll(getPublicationPagesForSwiperPosition(swiperPosition + 1));
        return pages;
    }

    public View getInterstitialViewForSwiperPosition(int swiperPosition) throws IllegalSwiperIndexException {
        return publicationData.getInterstitialAfterPageNumber(getInterstitialViewIndexForSwiperPosition(swiperPosition));
    }

    /**
     * @return the page number the interstitial at this position follows, which keys it in the
     * interstitials provider
     */
    public int getInterstitialViewIndexForSwiperPosition(int swiperPosition) throws IllegalSwiperIndexException {
        SwiperElement element = getSwiperElement(swiperPosition);
        // An in-range position that is not an interstitial is rejected with the same exception as
        // an out-of-range one.
        if (!(element instanceof InterstitialSwiperElement)) {
            throw new IllegalSwiperIndexException(swiperPosition, swiperElements.size());
        }
        return ((InterstitialSwiperElement) element).getPageNumber();
    }

    public int getSwiperIndexForPublicationPageIndex(int pdfPageIndex) {
        for (int i = 0; i < swiperElements.size(); i++) {
            // A spread matches for either of its pages, so both pages of a spread map to the same
            // position.
            for (int pageIndex : swiperElements.get(i).getPageIndices()) {
                if (pageIndex == pdfPageIndex) {
                    return i;
                }
            }
        }
        // This exception is unchecked; callers asking for a page that no position shows have to
        // catch it.
        throw new IllegalArgumentException("No swiper position shows page index " + pdfPageIndex);
    }

    /**
     * @return the position of the interstitial that follows the given page number, or -1
     */
    public int getSwiperIndexForInterstitial(int pageNumber) {
        for (int i = 0; i < swiperElements.size(); i++) {
            SwiperElement element = swiperElements.get(i);
            // Only the first interstitial with this page number is returned.
            if (element instanceof InterstitialSwiperElement && ((InterstitialSwiperElement) element).getPageNumber() == pageNumber) {
                return i;
            }
        }
        return -1;
    }
}
