/*
 * Builds the single-page swiper list, one element per page index in order, then inserts
 * interstitials after the pages the publication data lists, and hands the list to the superclass
 * constructor.
 */
package pdfviewer.swiper.content;

import java.util.LinkedList;

import pdfviewer.swiper.PublicationData;
import pdfviewer.swiper.content.swiperElements.InterstitialSwiperElement;
import pdfviewer.swiper.content.swiperElements.SinglePageSwiperElement;
import pdfviewer.swiper.content.swiperElements.SwiperElement;

/**
 * A {@link PublicationSwiperContents} that has a publication page in each
 * {@link pdfviewer.swiper.content.swiperElements.SinglePageSwiperElement}.
 */
public class PublicationSwiperContentsSinglePageMode extends PublicationSwiperContents {
    public PublicationSwiperContentsSinglePageMode(PublicationData publicationData) {
        super(publicationData, generateSwiperElements(publicationData));
    }

    private static LinkedList<SwiperElement> generateSwiperElements(PublicationData publicationData) {
        LinkedList<SwiperElement> swiperElements = new LinkedList<>();
        int nbOfPublicationPages = publicationData.getNbOfPublicationPages();
        // With zero pages the list stays empty and all interstitials are skipped.
        if (nbOfPublicationPages != 0) {
            for (int i = 0; i < nbOfPublicationPages; i++) {
                swiperElements.add(new SinglePageSwiperElement(i));
            }
            int nbInterstitialsAdded = 0;
            for (int pageNr : publicationData.getSortedPageNumbersAfterWhichIsAnInterstitial()) {
                boolean isLast = pageNr == nbOfPublicationPages;
                // Only odd page numbers, or the one equal to the page count, get an interstitial.
                if (pageNr % 2 != 0 || isLast) {
                    if (pageNr > 0 && pageNr < nbOfPublicationPages + 1) {
                        // Insert after the swiper element of the page, shifted by the interstitials already added
                        int swiperElementNr = pageNr + nbInterstitialsAdded;

                        // The offset holds only because the page numbers come sorted ascending;
                        // e.g. five pages with interstitials after 1 and 3 insert at index 1, then
                        // at 3 + 1 = 4, giving [p0, I1, p1, p2, I3, p3, p4].
                        swiperElements.add(swiperElementNr, new InterstitialSwiperElement(pageNr));
                        nbInterstitialsAdded++;
                    }
                }
            }
        }
        return swiperElements;
    }
}
