package pdfviewer.swiper;

import java.util.List;

import pdfviewer.swiper.content.IllegalSwiperIndexException;
import pdfviewer.swiper.content.PublicationSwiperContents;
import pdfviewer.swiper.content.SwiperViewType;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * Remembers what the reader sees most of: a page, or an interstitial. It finds that element again
 * in other swiper contents, e.g. after a switch between single and dual page mode.
 */
public class MostVisibleElement {
    private Integer pageIndex = null;
    private Integer interstitialPageNumber = null;
    private PublicationSwiperContents lastSwiperContents = null;
    private int lastSwiperPosition = -1;

    /**
     * A position selected in other contents of the same publication comes from the swiper's data
     * or mode changing, not from the reader moving: the element already known is kept, at its
     * place in the new contents.
     */
    public void onSwiperStateChanged(PublicationSwiperContents swiperContents, int swiperPosition) {
        if (swiperContents != lastSwiperContents) {
            boolean samePublication = lastSwiperContents != null && lastSwiperContents.getPublicationData().getDocumentSource()
                    == swiperContents.getPublicationData().getDocumentSource();
            lastSwiperContents = swiperContents;
            Integer knownPosition = samePublication ? getSwiperPositionOfMostVisibleElement(swiperContents) : null;
            if (knownPosition != null) {
                lastSwiperPosition = knownPosition;
                return;
            }
        }
        lastSwiperPosition = swiperPosition;
        int[] pageIndices = swiperContents.getPublicationPageIndicesForSwiperPosition(swiperPosition);
        if (pageIndices.length > 0) {
            pageIndex = pageIndices[0];
            interstitialPageNumber = null;
            return;
        }
        try {
            if (swiperContents.getViewTypeForSwiperPosition(swiperPosition) == SwiperViewType.INTERSTITIAL) {
                interstitialPageNumber = swiperContents.getInterstitialViewIndexForSwiperPosition(swiperPosition);
                pageIndex = null;
            }
        } catch (IllegalSwiperIndexException ignored) {
        }
    }

    /**
     * Of the pages at the current swiper position, the one with the largest share in view
     * becomes the element, e.g. the right page of a spread zoomed into.
     */
    public void onAreaInViewChanged(List<PdfPageDataHolder> visibleHolders) {
        if (lastSwiperContents == null) {
            return;
        }
        int[] currentPages = lastSwiperContents.getPublicationPageIndicesForSwiperPosition(lastSwiperPosition);
        PdfPageDataHolder mostVisible = null;
        float mostVisiblePercentage = -1;
        for (PdfPageDataHolder holder : visibleHolders) {
            float percentage = holder.getVisiblePart().getPercentageInView();
            if (contains(currentPages, holder.getPdfPageIndex()) && percentage > mostVisiblePercentage) {
                mostVisible = holder;
                mostVisiblePercentage = percentage;
            }
        }
        if (mostVisible != null) {
            pageIndex = mostVisible.getPdfPageIndex();
            interstitialPageNumber = null;
        }
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the element's position in the given contents, or null when none is known or it is
     * not there
     */
    public Integer getSwiperPositionOfMostVisibleElement(PublicationSwiperContents swiperContents) {
        if (swiperContents == null) {
            return null;
        }
        if (interstitialPageNumber != null) {
            int position = swiperContents.getSwiperIndexForInterstitial(interstitialPageNumber);
            return position < 0 ? null : position;
        }
        if (pageIndex != null) {
            try {
                return swiperContents.getSwiperIndexForPublicationPageIndex(pageIndex);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
