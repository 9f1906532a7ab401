/*
 * Tracks which cells of one page's tile grid are to be rendered, as an inclusive rectangle of row
 * and column indices inside a grid of given columns and rows. update replaces the grid and bounds
 * and reports whether anything differed. When the total cell count changes, it remembers the prior
 * total, so callers can match rendered parts against the current or previous grid.
 */
package pdfviewer.model;

public class RenderRange {
    private int pageIndex;
    private GridSize gridSize;
    private int leftRenderColumnIndex;
    private int rightRenderColumnIndex;
    private int topRenderRowIndex;
    private int bottomRenderRowIndex;
    /**
     * Holds a total cell count, not a column and row pair; it stays 0 until update sees a
     * different total.
     */
    private int previousGridSize;

    public RenderRange(int pageIndex) {
        // Starts with an empty 0 by 0 grid and all bounds at 0.
        this(pageIndex, 0, 0, 0, 0, 0, 0);
    }

    public RenderRange(int pageIndex, int nbCols, int nbRows, int leftRenderColumnIndex, int topRenderRowIndex, int rightRenderColumnIndex, int bottomRenderRowIndex) {
        this.pageIndex = pageIndex;
        this.gridSize = new GridSize(nbCols, nbRows);
        this.leftRenderColumnIndex = leftRenderColumnIndex;
        this.rightRenderColumnIndex = rightRenderColumnIndex;
        this.topRenderRowIndex = topRenderRowIndex;
        this.bottomRenderRowIndex = bottomRenderRowIndex;
    }

    public RenderRange(RenderRange otherRenderRange) {
        this.pageIndex = otherRenderRange.pageIndex;
        // A new GridSize is built so updating the copy leaves the source's grid alone.
        this.gridSize = new GridSize(otherRenderRange.gridSize.getNbCols(), otherRenderRange.gridSize.getNbRows());
        this.previousGridSize = otherRenderRange.previousGridSize;
        this.leftRenderColumnIndex = otherRenderRange.leftRenderColumnIndex;
        this.rightRenderColumnIndex = otherRenderRange.rightRenderColumnIndex;
        this.topRenderRowIndex = otherRenderRange.topRenderRowIndex;
        this.bottomRenderRowIndex = otherRenderRange.bottomRenderRowIndex;
    }

    @Override
    public String toString() {
        return "RenderRange{" +
                "page=" + pageIndex +
                ", gridSize=" + gridSize +
                ", left=" + leftRenderColumnIndex +
                ", right=" + rightRenderColumnIndex +
                ", top=" + topRenderRowIndex +
                ", bottom=" + bottomRenderRowIndex +
                '}';
    }

    public boolean update(int nbCols, int nbRows, int leftRenderColumnIndex, int topRenderRowIndex, int rightRenderColumnIndex, int bottomRenderRowIndex) {
        boolean hasChanged = nbCols != gridSize.getNbCols() || nbRows != gridSize.getNbRows()
                || leftRenderColumnIndex != this.leftRenderColumnIndex || rightRenderColumnIndex != this.rightRenderColumnIndex
                || topRenderRowIndex != this.topRenderRowIndex || bottomRenderRowIndex != this.bottomRenderRowIndex;

        // Grids are compared by total cells, so going from 2x3 to 3x2 reports a change but keeps
        // previousGridSize as it was.
        boolean updatingDifferentGridSize = nbCols * nbRows != getGridSize();
        if (updatingDifferentGridSize) {
            previousGridSize = getGridSize();
        }

        gridSize.setSize(nbCols, nbRows);
        this.leftRenderColumnIndex = leftRenderColumnIndex;
        this.topRenderRowIndex = topRenderRowIndex;
        this.rightRenderColumnIndex = rightRenderColumnIndex;
        this.bottomRenderRowIndex = bottomRenderRowIndex;

        return hasChanged;
    }

    public int getGridSize() {
        return gridSize.getTotalNbCells();
    }

    public int getPreviousGridSize() {
        return previousGridSize;
    }

    public int getTotalNbCellsToRender() {
        // Bounds are inclusive: rows 1 to 2 and columns 0 to 2 give 2 * 3 = 6 cells.
        return (bottomRenderRowIndex - topRenderRowIndex + 1) *
                (rightRenderColumnIndex - leftRenderColumnIndex + 1);
    }

    public float getNormalizedCellWidth() {
        // On the zero grid from the one-argument constructor this float division gives Infinity
        // rather than throwing.
        return 1f / gridSize.getNbCols();
    }

    public float getNormalizedCellHeight() {
        return 1f / gridSize.getNbRows();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getLeftRenderColumnIndex() {
        return leftRenderColumnIndex;
    }

    public int getRightRenderColumnIndex() {
        return rightRenderColumnIndex;
    }

    public int getTopRenderRowIndex() {
        return topRenderRowIndex;
    }

    public int getBottomRenderRowIndex() {
        return bottomRenderRowIndex;
    }

    /**
     * @return True if the cell {@code (rowIndex, colIndex)} is inside the page's visible cells
     */
    public boolean containsCell(int rowIndex, int colIndex) {
        return rowIndex >= topRenderRowIndex && rowIndex <= bottomRenderRowIndex
                && colIndex >= leftRenderColumnIndex && colIndex <= rightRenderColumnIndex;
    }

    public boolean hasPagePartInVisibleCells(PagePart part) {
        // The part's grid size is compared with the total cell count, so a part matches any grid
        // with the same number of cells.
        return part.page == pageIndex && part.gridSize == getGridSize() &&
                containsCell(part.rowIndex, part.colIndex);
    }
}
