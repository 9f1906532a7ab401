/*
 * Reports a problem with an enrichment asset placed on a page. The message adds the asset path,
 * page position and alignment, for example "Missing asset (asset a.png, page position 0.5,0.2,
 * alignment 0.0,1.0)".
 */
package pdfviewer.exception;

public class IllegalEnrichmentException extends Exception {
    public IllegalEnrichmentException(String cause, String assetPath,
                                      float pagePositionXCoordinate, float pagePositionYCoordinate,
                                      float alignmentXCoordinate, float alignmentYCoordinate) {
        super(cause + " (asset " + assetPath + ", page position " + pagePositionXCoordinate + "," + pagePositionYCoordinate
                + ", alignment " + alignmentXCoordinate + "," + alignmentYCoordinate + ")");
    }
}
