package pdfviewer.model;

/**
 * Number of columns and rows a page is cut into for rendering.
 */
public class GridSize {
    private int nbCols;
    private int nbRows;

    public GridSize(int nbCols, int nbRows) {
        setSize(nbCols, nbRows);
    }

    public void setSize(int nbCols, int nbRows) {
        this.nbCols = nbCols;
        this.nbRows = nbRows;
    }

    public int getNbCols() {
        return nbCols;
    }

    public int getNbRows() {
        return nbRows;
    }

    public int getTotalNbCells() {
        return nbCols * nbRows;
    }

    @Override
    public String toString() {
        return nbCols + "x" + nbRows;
    }
}
