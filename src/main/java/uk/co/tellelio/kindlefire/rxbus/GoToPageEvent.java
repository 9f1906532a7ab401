/*
 * Carries a page number fixed at construction, with no range check here.
 */
package uk.co.tellelio.kindlefire.rxbus;

public class GoToPageEvent {
    public final int pageNumber;

    public GoToPageEvent(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
