/*
 * The two kinds of swiper view; the adapter uses their ordinals as RecyclerView view types.
 */
package pdfviewer.swiper.content;

public enum SwiperViewType {
    PDF_PAGE,
    INTERSTITIAL
}
