/*
 * Robolectric tests that open the reader, under NATIVE graphics and a sw600dp configuration, on
 * the edition ReaderScreens provides. Each test opens the reader through ReaderScreens and moves
 * to, or waits for, a page. ReaderScreens.finishLoading completes the current page's load. The
 * test then inspects the last HTML loaded and the last script evaluated in that page's WebView
 * shadow, together with the toolbar's section label.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.os.Bundle;
import android.widget.TextView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ReaderScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading the sample edition: the reader's pages, toolbar and injected scripts. Robolectric's
 * WebView runs no script, so the tests read what the reader loads and evaluates in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw600dp") // a tablet: its toolbar shows the section
public class EditionReaderTest {
    private Document edition;

    @Before
    public void download() throws Exception {
        // Fetched before each test.
        edition = ReaderScreens.edition();
    }

    private static String sectionLabel(EditionReaderActivity reader) {
        return ((TextView) reader.findViewById(R.id.section_label)).getText().toString();
    }

    @Test
    public void opensAtTheFirstPageSwipesPageByPageAndInjectsThePageScripts() {
        ActivityController<EditionReaderActivity> controller = ReaderScreens.openReader(edition, null);
        EditionReaderActivity reader = controller.get();
        PagedDocControlEx pages = ReaderScreens.pages(reader);
        // Yields the page number only when there are pages and -1 otherwise, so an empty document
        // fails as a mismatch instead of passing with page 0.
        assertEquals(0, pages.numberOfPages() > 0 ? pages.pageNumber() : -1);
        WebView front = ReaderScreens.finishLoading(reader);
        assertTrue(shadowOf(front).getLastEvaluatedJavascript().contains("onSectionScroll"));

        // Page 1 holds the harbour bridge article, whose section label must read News.
        pages.setPageNumber(1, true);
        WebView article = ReaderScreens.finishLoading(reader);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("Harbour bridge reopens"));
        assertTrue(shadowOf(article).getLastEvaluatedJavascript().contains("onArticleScrolledToBottom"));
        assertEquals("News", sectionLabel(reader));

        Bundle state = new Bundle();
        // Runs the full teardown with the state saved, then builds a new reader from the same
        // intent and that Bundle. The wait checks that the restored reader returns to page 1 and
        // not to the first page.
        controller.pause().saveInstanceState(state).stop().destroy();
        EditionReaderActivity again = Robolectric.buildActivity(EditionReaderActivity.class, reader.getIntent()).setup(state).get();
        uk.co.tellelio.kindlefire.AppTestSupport.waitFor(() -> ReaderScreens.pages(again).pageNumber() == 1);
    }

    @Test
    public void opensAtTheArticleItIsGiven() {
        // Opens at the article with id 2024-01-05-DERBY. The wait ends once the reader is on a
        // page after the first, where the article's HTML is checked.
        EditionReaderActivity reader = ReaderScreens.openReader(edition, "2024-01-05-DERBY").get();
        uk.co.tellelio.kindlefire.AppTestSupport.waitFor(() -> ReaderScreens.pages(reader).pageNumber() > 0);
        String page = shadowOf(ReaderScreens.pages(reader).currentPageView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Late goal settles the derby"));
        assertEquals("Sport", sectionLabel(reader));
    }
}
