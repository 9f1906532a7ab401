/*
 * Horizontal RecyclerView of article cards that keeps a running horizontal scroll total,
 * highlights one selected card and tells a linked SectionRail which section is in view. Callers
 * call setUpValues, then connectWithSectionRail, then setUpWithCardModels, which builds the layout
 * manager, decoration, adapter and section detector that onScrolled and onGoToSection use. Scroll
 * targets are worked out from fixed card and separator sizes. Rail updates wait for
 * sectionTrackingReady and pause while an onGoToSection smooth scroll runs.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.CardXmlScheme;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardModel;
import uk.co.tellelio.kindlefire.ui.articlecarousel.cards.model.CardsModelList;

import unnamed.ArticleCarouselAdapter;

public class ArticleCarousel extends RecyclerView {

    private int selectedPosition = 0;
    /**
     * Running sum of every dx seen by the listener added in setUpWithCardModels, seeded by
     * setUpValues; onGoToSection scrolls by the gap between a target offset and this value.
     */
    private int overallScrollX = -1;

    /**
     * Gates section reports to the rail; for a restored non-zero selection it is set only when the
     * one-shot listener in restoreScrollPosition fires.
     */
    private boolean sectionTrackingReady = false;

    private SectionRail sectionRail;
    private CardsModelList cardModels;
    private ArticleCarouselAdapter adapter;
    private RelevantSectionInCarouselDetector sectionDetector;
    private HorizontalItemDecoration itemDecoration;
    private CarouselLayoutManager layoutManager;
    private boolean restoringState;
    /**
     * True from the start of an onGoToSection smooth scroll until the scroll goes idle, so
     * onScrolled reports no in-between sections.
     */
    private AtomicBoolean smoothScrolling = new AtomicBoolean(false);

    public ArticleCarousel(Context context) {
        super(context);
    }

    public ArticleCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * NB This logic relies on each item of the carousel being the same size. It computes the sum of the item widths,
     * margins & separator sizes for all items on the left of the desired position
     *
     * @param position            The position to scroll to
     */
    private int getOffsetForPosition(int position, boolean scrollToLeftOfCard) {
        if (position == 0) return 0;

        int offset;
        int cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);
        int separatorWidth = itemDecoration.getSeparatorWidth();
        int extremesSeparatorWidth = itemDecoration.getExtremesSeparatorWidth();
        // Example with card 300, separator 10 and extremes 20: position 1 gives 300+10+20=330 to
        // the card's left edge, or 150+20=170 to its middle.
        if (position == 1) {
            offset = (scrollToLeftOfCard ? cardWidth + separatorWidth : cardWidth / 2) + extremesSeparatorWidth; // [first divider] + first card (or first half)
        } else {
            // Each further card adds its width and both separators; position 3 with the same sizes
            // and scrollToLeftOfCard false gives 170 + 2*(20+300) = 810.
            offset = ((scrollToLeftOfCard ? cardWidth + separatorWidth : cardWidth / 2) + extremesSeparatorWidth)
                    + (((position + 1 - 2) * ((separatorWidth * 2) + cardWidth)));
        }
        return offset;
    }

    private void setSelectedArticlePosition(int position) {
        for (CardModel cardModel : cardModels) {
            cardModel.setHighlighted(false);
        }
        // All models are cleared first, so only the selected one ends up highlighted.
        cardModels.get(position).setHighlighted(true);
    }

    private void restoreScrollPosition() {

        if (restoringState) {

            if (selectedPosition == 0) {
                scrollToPosition(0);
            } else {
                // One-shot listener: on the first scroll callback after scrollToPosition(0) it
                // removes itself, scrolls from the list start to the middle of the selected card,
                // focuses that card for accessibility and announces its section before enabling
                // tracking.
                final RecyclerView.OnScrollListener listener = new OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        removeOnScrollListener(this);

                        int scrollX = getSelectedPositionOffset();

                        scrollBy(scrollX, 0);

                        ViewHolder vh = findViewHolderForAdapterPosition(selectedPosition);
                        if (vh != null && vh.itemView != null)
                            vh.itemView.sendAccessibilityEvent(8);  // AccessibilityEvent.TYPE_VIEW_FOCUSED == 8

                        sectionRail.onSectionReached(sectionDetector.getRelevantSectionLabel());

                        sectionTrackingReady = true;
                    }

                };
                addOnScrollListener(listener);
                scrollToPosition(0);
            }
        }
    }

    private int getSelectedPositionOffset() {
        return getOffsetForPosition(selectedPosition, false);
    }

    public void connectWithSectionRail(SectionRail sectionRail) {
        this.sectionRail = sectionRail;
    }

    public int getOverallScrollXToPersist() {
        // Values below -1 are stored as 0; the initial -1 is returned unchanged.
        if (overallScrollX < -1) {
            overallScrollX = 0;
        }

        return overallScrollX;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void onDebugNavigationButtonClicked(View v) {
        throw new RuntimeException("Should happen in debug mode only");
    }

    public void onGoToSection(CardModel card) {
        if (sectionTrackingReady) {
            int cardPos = cardModels.indexOf(card);
            int scrollX = getOffsetForPosition(cardPos, true);

            // Cleared by the listener below once the scroll state returns to SCROLL_STATE_IDLE.
            smoothScrolling.set(true);

            addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        removeOnScrollListener(this);
                        smoothScrolling.set(false);
                    }
                }
            });

            // Moves by the distance from the running total to the target card's left edge, so it
            // relies on overallScrollX matching the real scroll.
            smoothScrollBy(scrollX - overallScrollX, 0);
        }

    }

    @Override
    public void onScrolled(int dx, int dy) {

        super.onScrolled(dx, dy);

        int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
        int firstFullyVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
        int lastFullyVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
        lastFullyVisibleItemIndex = lastFullyVisibleItemIndex == -1 ? lastVisibleItemIndex : lastFullyVisibleItemIndex;  // for devices with screen size smaller than the card size
        // The detector hears about every scroll; the rail is told only when the detector reports a
        // change, tracking is ready and no onGoToSection scroll is running.
        if (sectionDetector.carouselScrollChanged(dx, firstVisibleItemIndex, firstFullyVisibleItemIndex, lastVisibleItemIndex, lastFullyVisibleItemIndex) &&
                sectionTrackingReady &&
                !smoothScrolling.get()) {

            String currentSection = sectionDetector.getRelevantSectionLabel();
            sectionRail.onSectionReached(currentSection);
        }
    }

    public void setUpValues(int selectedPosition, int overallScrollX, boolean restoringState) {
        this.selectedPosition = selectedPosition;
        this.overallScrollX = overallScrollX;
        this.restoringState = restoringState;
    }

    public void setUpWithCardModels(CardsModelList cardModels) {
        this.cardModels = cardModels;
        this.sectionDetector = new RelevantSectionInCarouselDetector(cardModels);

        setHasFixedSize(true);
        layoutManager = new CarouselLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        itemDecoration = new HorizontalItemDecoration(getContext());
        // The decoration frames selectedPosition, so setUpValues must have run first.
        itemDecoration.setHighlightedPosition(selectedPosition);
        addItemDecoration(itemDecoration);
        adapter = new ArticleCarouselAdapter(cardModels);
        setAdapter(adapter);

        // the carousel itself carries no content description
        setContentDescription(null);

        setSelectedArticlePosition(selectedPosition);

        if (!restoringState) {
            // The saved offset is reapplied before the accumulating listener below is added, so
            // overallScrollX, which already holds it, is not increased twice.
            scrollBy(overallScrollX, 0);
        }

        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                overallScrollX = overallScrollX + dx;
            }
        });

        restoreScrollPosition();


        // For a restored non-zero selection, sectionTrackingReady stays false here until the
        // restoreScrollPosition listener sets it.
        if (restoringState) {
            CardModel selectedCard = cardModels.get(selectedPosition);
            String selectedCardSection = selectedCard.getAsString(CardXmlScheme.SECTION_LABEL); // called for its side effect only
            if (selectedPosition == 0) {
                sectionTrackingReady = true;
            }
        } else {
            sectionTrackingReady = true;
        }
    }

}
