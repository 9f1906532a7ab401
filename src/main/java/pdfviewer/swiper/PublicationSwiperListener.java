package pdfviewer.swiper;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

import pdfviewer.view.adapter.PdfPageDataHolder;

/**
 * What the {@link PublicationSwiper} reports to the viewer that owns it.
 */
public interface PublicationSwiperListener {
    void onPdfPageTapped(int tappedPageIndex, PointF tappedPointRelativeToPage);

    void onAreaInViewChanged(List<PdfPageDataHolder> visibleHolders);

    void onVisiblePageRenderRangeChanged(PdfPageDataHolder holder);

    void onSwiperStateChanged(List<PdfPageDataHolder> visibleHolders, List<PdfPageDataHolder> neighbouringInvisibleHolders);

    /**
     * @return true when something was drawn
     */
    boolean onDraw(Canvas canvas, PdfPageDataHolder pageDataHolder, float x, float y);
}
