/*
 * Builds one page data holder per page of the document source at construction, hands them out by
 * page index, and forwards interstitial questions to the optional interstitials provider. Swiper
 * contents of both modes share these holders, so each page's view state lives in one object per
 * publication data.
 */
package pdfviewer.swiper;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pdfviewer.interstitials.InterstitialsProvider;
import pdfviewer.source.DocumentSource;
import pdfviewer.view.PdfViewerSettings;
import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * The pages of one publication, each with its data holder, and the interstitials placed between
 * them. The interstitials provider may be null, and then there are no interstitials.
 */
public class PublicationData {
    private final DocumentSource documentSource;
    private final PdfViewerSettings settings;
    private final InterstitialsProvider interstitialsProvider;
    private final PdfPageDataHolder[] pages;

    public PublicationData(DocumentSource documentSource, PdfViewerSettings settings, InterstitialsProvider interstitialsProvider) {
        this.documentSource = documentSource;
        this.settings = settings;
        this.interstitialsProvider = interstitialsProvider;
        // The array length fixes the page count at construction, so pages whose files arrive later
        // in a progressive source already have holders.
        this.pages = new PdfPageDataHolder[documentSource.getPageCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new PdfPageDataHolder(i, documentSource);
        }
    }

    public DocumentSource getDocumentSource() {
        return documentSource;
    }

    public int getNbOfPublicationPages() {
        return pages.length;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside [0, page count).
     */
    public PdfPageDataHolder getPage(int pageIndex) {
        return pages[pageIndex];
    }

    public List<Integer> getSortedPageNumbersAfterWhichIsAnInterstitial() {
        // Without a provider, no page is followed by an interstitial.
        if (interstitialsProvider == null) {
            return new ArrayList<>();
        }
        return interstitialsProvider.getSortedPageNumbersAfterWhichIsAnInterstitial();
    }

    public View getInterstitialAfterPageNumber(int pageNumber) {
        // Returns null without a provider.
        return interstitialsProvider == null ? null : interstitialsProvider.getInterstitialAfterPageIndex(pageNumber);
    }

    public String getInterstitialIdForPageIndex(int pageNumber) {
        return interstitialsProvider == null ? null : interstitialsProvider.getInterstitialIdForPageIndex(pageNumber);
    }

    public String getImpressionIntentAction() {
        return interstitialsProvider.getImpressionIntentAction();
    }

    public String getImpressionIntentViewIdKey() {
        return interstitialsProvider.getImpressionIntentViewIdKey();
    }
}
