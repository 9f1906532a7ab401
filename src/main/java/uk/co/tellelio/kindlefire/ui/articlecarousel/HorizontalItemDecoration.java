package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import uk.co.tellelio.kindlefire.R;

/**
 * Gaps and selection highlight around carousel cards. ArticleCarousel.getOffsetForPosition builds
 * scroll offsets from these same widths, so changing the gaps here needs that formula changed too.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private final int separatorWidth;
    private final int extremesSeparatorWidth;
    private final int topBottomMargin;
    private final int highlightStrokeWidth;
    private final int highlightPadding;
    private final Drawable highlightDrawable;
    /**
     * Defaults to 0, the first card.
     */
    private int highlightedPosition;

    public HorizontalItemDecoration(Context context) {
        highlightDrawable = context.getResources().getDrawable(R.drawable.carousel_item_highlight);
        separatorWidth = context.getResources().getDimensionPixelSize(R.dimen.carousel_card_divider_width);
        extremesSeparatorWidth = context.getResources().getDimensionPixelSize(R.dimen.carousel_card_extremes_divider);
        topBottomMargin = context.getResources().getDimensionPixelSize(R.dimen.carousel_card_top_bottom_margin);
        highlightStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_highlight_stroke_width);
        highlightPadding = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_highlight_padding);
    }

    /**
     * Changing the value requests no redraw.
     */
    void setHighlightedPosition(int highlightedPosition) {
        if (this.highlightedPosition != highlightedPosition) {
            this.highlightedPosition = highlightedPosition;
        }
    }

    public int getExtremesSeparatorWidth() {
        return extremesSeparatorWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Get the layout position of the view within the adapter, i.e. the article number
        int layoutPosition = parent.getChildAdapterPosition(view);

        // If this is the first card...
        if (layoutPosition == 0) {
            // Create space on the left for the carousel and a small space on the right to separate the article they are paging to
            outRect.set(extremesSeparatorWidth, topBottomMargin, separatorWidth, topBottomMargin);

            // If this is the last card...
        } else if (layoutPosition + 1 == parent.getAdapter().getItemCount()) {
            // Create space on the right for the carousel and a small space on the left to separate the article they are paging from
            outRect.set(separatorWidth, topBottomMargin, extremesSeparatorWidth, topBottomMargin);

            // Which means that this is an article in the middle of the list and so needs to be separated on the left and right
        } else {
            // Two adjacent middle cards end up 2 * separatorWidth apart. With a single card the
            // first-card branch wins, so its right gap is separatorWidth, not
            // extremesSeparatorWidth.
            outRect.set(separatorWidth, topBottomMargin, separatorWidth, topBottomMargin);
        }
    }

    public int getSeparatorWidth() {
        return separatorWidth;
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Draw highlight on currently selected view
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Bounds use the layout params' width and height, so cards need fixed sizes; e.g. left
            // 100, width 300, padding 4, stroke 2 gives a highlight from 94 to 406.
            if (parent.getChildAdapterPosition(child) == highlightedPosition) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int left = child.getLeft() - highlightPadding - highlightStrokeWidth;
                int right = child.getLeft() + params.width + highlightPadding + highlightStrokeWidth;
                int top = child.getTop() - highlightPadding - highlightStrokeWidth;
                int bottom = child.getTop() + params.height + highlightPadding + highlightStrokeWidth;

                highlightDrawable.setBounds(left, top, right, bottom);
                highlightDrawable.draw(c);
            }
        }
    }
}
