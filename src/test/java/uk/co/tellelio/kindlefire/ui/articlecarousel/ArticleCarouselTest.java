/*
 * Follows the reader's contents flow from end to end on the sample edition. The reader opens, its
 * contents button is clicked, and ArticleCarouselActivity is built from the intent the reader
 * started for a result. The test checks the view holder classes the adapter creates for each
 * position. It then picks the second section tab and checks where the list scrolled to. Finally it
 * clicks the card at position 4 and feeds the carousel's result back to the reader, whose current
 * page must then contain that article's text. The idle helper runs between steps so that posted
 * work takes effect.
 */
package uk.co.tellelio.kindlefire.ui.articlecarousel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.altero.pugpig.net.Document;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ReaderScreens;
import uk.co.tellelio.kindlefire.ui.articlecarousel.mappers.CardViewHolder;
import uk.co.tellelio.kindlefire.ui.editionreader.EditionReaderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's contents: the edition's cards and section rail, and back to the picked page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleCarouselTest {
    private static void idle() {
        // Moves the paused main looper's clock forward one second and runs everything posted or
        // delayed up to then; clicks, activity starts and scrolling only take effect after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theContentsShowTheEditionsCardsAndSectionsAndAPickedCardOpensItsPage() throws Exception {
        Document edition = ReaderScreens.edition();
        ActivityController<EditionReaderActivity> readerController = ReaderScreens.openReader(edition, null);
        EditionReaderActivity reader = readerController.get();
        idle();
        reader.findViewById(R.id.contents_btn).performClick();
        idle();
        // The intent is taken from the for-result queue so that the same intent can later be
        // passed to receiveResult.
        Intent contents = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ArticleCarouselActivity.class.getName(), contents.getComponent().getClassName());

        ArticleCarouselActivity carousel = Robolectric.buildActivity(ArticleCarouselActivity.class, contents).setup().get();
        idle();
        RecyclerView cards = carousel.findViewById(R.id.article_carousel);
        ArrayList<String> holders = new ArrayList<String>();
        // A holder is created for each position's view type without binding, so only the holder
        // classes are compared, in adapter order 0 to 5.
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = cards.getAdapter().createViewHolder(cards, cards.getAdapter().getItemViewType(i));
            holders.add(holder.getClass().getSimpleName());
        }
        // Six cards, with the section card at position 3, the position the rail check below
        // expects.
        assertEquals(Arrays.asList("FrontPageCardViewHolder", "NewsCardViewHolder", "NewsCardViewHolder",
                "SectionCardViewHolder", "MatchReportCardViewHolder", "GenericCardViewHolder"), holders);

        TabLayout rail = carousel.findViewById(R.id.section_rail);
        assertEquals(2, rail.getTabCount());
        // Tab index 1 is the second of the two sections; selecting it should bring position 3 to
        // the top of the list.
        rail.getTabAt(1).select();
        idle();
        assertEquals(1, ((SectionRail) rail).getSelectedPosition());
        // The carousel scrolled to the section's first card.
        assertEquals(3, ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition());

        // Scrolling first gives position 4 a laid-out holder; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        cards.scrollToPosition(4);
        idle();
        RecyclerView.ViewHolder derby = cards.findViewHolderForAdapterPosition(4);
        // Position 4 holds the MatchReportCardViewHolder from the list above; clicking it finishes
        // the carousel with RESULT_OK.
        derby.itemView.performClick();
        idle();
        assertTrue(carousel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(carousel).getResultCode());

        // The two activities were built separately, so the carousel's result intent is delivered
        // to the reader by hand.
        shadowOf(reader).receiveResult(contents, Activity.RESULT_OK, shadowOf(carousel).getResultIntent());
        idle();
        // The reader's current page, after it handles the result, must have been loaded with the
        // picked article's text.
        assertTrue(shadowOf(ReaderScreens.pages(reader).currentPageView()).getLastLoadDataWithBaseURL().data.contains("Late goal settles the derby"));
    }
}
