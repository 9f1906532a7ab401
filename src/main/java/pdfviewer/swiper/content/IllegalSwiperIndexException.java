/*
 * Signals a swiper position outside the contents, or one of the wrong kind, and names the element
 * count in its message.
 */
package pdfviewer.swiper.content;

public class IllegalSwiperIndexException extends Exception {
    public IllegalSwiperIndexException(int swiperPosition, int nbOfSwiperElements) {
        super("Swiper position " + swiperPosition + " is outside [0, " + nbOfSwiperElements + "[");
    }
}
