package pdfviewer.model;

public class PageCanvasDrawResult {
    public final boolean somethingWasDrawn;
    /** Whether every cell of the page's current render range was in the cache and drawn */
    public final boolean allAvailableCellsWereDrawn;

    public PageCanvasDrawResult(boolean somethingWasDrawn, boolean allAvailableCellsWereDrawn) {
        this.somethingWasDrawn = somethingWasDrawn;
        this.allAvailableCellsWereDrawn = allAvailableCellsWereDrawn;
    }
}
