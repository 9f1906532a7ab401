/*
 * Reports an unusable bitmap size, with a message such as "Invalid bitmap size 800x0".
 */
package pdfviewer.bitmaps;

public class InvalidSizeManagedBitmapException extends Exception {
    public InvalidSizeManagedBitmapException(int width, int height) {
        super("Invalid bitmap size " + width + "x" + height);
    }
}
