/*
 * Tracks which section the article carousel is showing and reports when it changes. Each scroll
 * call picks one card to check by scroll direction: the rightmost visible card when moving
 * forward, the leftmost when moving back. That card's SECTION_LABEL is compared with the stored
 * label. The stored label and the last first/last visible positions persist between calls, so
 * calls must arrive in scroll order for the direction checks to mean anything.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardsModelList;

public class RelevantSectionInCarouselDetector {

    private final CardsModelList cards;
    /**
     * Both start at -1, so on the first call of the position-based overload any first visible
     * position of 0 or more counts as a forward move.
     */
    private int lastFirstPosition = -1;
    private int lastLastPosition = -1;
    private String relevantSectionLabel = "";

    public RelevantSectionInCarouselDetector(CardsModelList cards) {
        this.cards = cards;
    }

    /**
     * A negative position, such as a layout manager reporting no item, leaves the label untouched
     * and returns false. Otherwise the label is replaced, and true returned, only when it differs
     * from the stored one.
     */
    private boolean updateSectionForward(int position) {
        boolean sectionChanged = false;
        if (position >= 0) {
            final String currentVisibleSectionLabel = cards.get(position).getAsString(CardXmlScheme.SECTION_LABEL);
            if (!relevantSectionLabel.equals(currentVisibleSectionLabel)) {
                sectionChanged = true;
                relevantSectionLabel = currentVisibleSectionLabel;
            }
        }
        return sectionChanged;
    }

    /**
     * Same comparison as updateSectionForward, fed the leftmost visible item when the carousel
     * moves back.
     */
    private boolean updateSectionBackward(int position) {
        boolean sectionChanged = false;
        if (position >= 0) {
            final String currentVisibleSectionLabel = cards.get(position).getAsString(CardXmlScheme.SECTION_LABEL);
            if (!relevantSectionLabel.equals(currentVisibleSectionLabel)) {
                sectionChanged = true;
                relevantSectionLabel = currentVisibleSectionLabel;
            }
        }
        return sectionChanged;
    }

    public boolean carouselScrollChanged(int firstVisibleItemPosition, int leftMostVisibleItemPosition,
                                         int lastVisibleItemPosition, int rightMostVisibleItemPosition) {
        boolean sectionHasReallyChanged = false;
        // Direction is inferred from the change in visible positions. If the first index grew (3
        // to 5), the move is forward. If instead the last index shrank, the move is back. If
        // neither changed, nothing is checked and false is returned.
        if (lastFirstPosition < firstVisibleItemPosition) {
            sectionHasReallyChanged = updateSectionForward(rightMostVisibleItemPosition);
        }
        else if (lastLastPosition > lastVisibleItemPosition) {
            sectionHasReallyChanged = updateSectionBackward(leftMostVisibleItemPosition);
        }

        lastFirstPosition = firstVisibleItemPosition;
        lastLastPosition = lastVisibleItemPosition;
        return sectionHasReallyChanged;
    }

    public boolean carouselScrollChanged(int dx,
                                         int firstVisibleItemPosition,
                                         int leftMostVisibleItemPosition,
                                         int lastVisibleItemPosition,
                                         int rightMostVisibleItemPosition) {
        // dx - 1 > -1 holds only for dx >= 1, so a dx of 0 checks backward, like a negative one.
        // Integer.MIN_VALUE wraps to MAX_VALUE on subtraction and checks forward.
        final boolean sectionHasReallyChanged = (dx - 1 > -1)
                ? updateSectionForward(rightMostVisibleItemPosition)
                : updateSectionBackward(leftMostVisibleItemPosition);
        // This overload does not read these positions, but storing them keeps the other overload's
        // direction test current if the two are mixed.
        lastFirstPosition = firstVisibleItemPosition;
        lastLastPosition = lastVisibleItemPosition;
        return sectionHasReallyChanged;
    }

    public String getRelevantSectionLabel() {
        return relevantSectionLabel;
    }
}
