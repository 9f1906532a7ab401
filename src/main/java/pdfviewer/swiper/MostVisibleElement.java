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

    public void onSwiperStateChanged(PublicationSwiperContents swiperContents, int swiperPosition) {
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

    public void onAreaInViewChanged(List<PdfPageDataHolder> visibleHolders) {
        PdfPageDataHolder mostVisible = null;
        float mostVisiblePercentage = -1;
        for (PdfPageDataHolder holder : visibleHolders) {
            float percentage = holder.getVisiblePart().getPercentageInView();
            if (percentage > mostVisiblePercentage) {
                mostVisible = holder;
                mostVisiblePercentage = percentage;
            }
        }
        if (mostVisible != null) {
            pageIndex = mostVisible.getPdfPageIndex();
            interstitialPageNumber = null;
        }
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
