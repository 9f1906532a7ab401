package pdfviewer.swiper.content;

import java.util.LinkedList;

import pdfviewer.swiper.PublicationData;
import pdfviewer.swiper.content.swiperElements.DualPageSwiperElement;
import pdfviewer.swiper.content.swiperElements.InterstitialSwiperElement;
import pdfviewer.swiper.content.swiperElements.SwiperElement;

/**
 * A {@link PublicationSwiperContents} that has two publication pages combined into one
 * {@link pdfviewer.swiper.content.swiperElements.DualPageSwiperElement}, first with the left page, then the right page, etc.
 */
public class PublicationSwiperContentsDualPageMode extends PublicationSwiperContents {
    public PublicationSwiperContentsDualPageMode(PublicationData publicationData) {
        super(publicationData, generateSwiperElements(publicationData));
    }

    /**
     * Element layout: page 0 alone as a right page, then pages (1,2), (3,4) and so on. With 5
     * pages the elements are [0], [1,2], [3,4]. With no pages the list stays empty and
     * interstitials are ignored.
     */
    private static LinkedList<SwiperElement> generateSwiperElements(PublicationData publicationData) {
        LinkedList<SwiperElement> swiperElements = new LinkedList<>();
        int nbOfPublicationPages = publicationData.getNbOfPublicationPages();
        if (nbOfPublicationPages != 0) {
            // First swiper element is just the right side of the first page
            swiperElements.add(DualPageSwiperElement.createRightPageSwiperElement(0));
            // Pair the rest of the pages, the last one on its own as a left page if the count is even
            for (int i = 1; i < nbOfPublicationPages; i += 2) {
                swiperElements.add(
                    (i < nbOfPublicationPages - 1 ? DualPageSwiperElement.createDualPageSwiperElement(i, i + 1) : DualPageSwiperElement.createLeftPageSwiperElement(i)));
            }

            // Then add interstitials at positions in half of what would normally be needed,
            // since dual page mode holds two pages in one swiper element
            int nbInterstitialsAdded = 0;
            // Page numbers count pages from 1, so an interstitial after page 3 goes behind element
            // [1,2], at index 3 / 2 + 0 + 1 = 2. Only odd numbers, which close a spread, or the
            // last page are used. Numbers outside 1 to the page count are skipped. The ascending
            // order keeps earlier insertions in front of later ones.
            for (int pageNr : publicationData.getSortedPageNumbersAfterWhichIsAnInterstitial()) {
                boolean isLast = pageNr == nbOfPublicationPages;
                if (pageNr % 2 != 0 || isLast) {
                    if (pageNr > 0 && pageNr < nbOfPublicationPages + 1) {
                        // Insert after the swiper element holding the page, shifted by the interstitials already added
                        int swiperElementNr = pageNr / 2 + nbInterstitialsAdded + 1;

                        swiperElements.add(swiperElementNr, new InterstitialSwiperElement(pageNr));
                        nbInterstitialsAdded++;
                    }
                }
            }
        }
        return swiperElements;
    }
}
