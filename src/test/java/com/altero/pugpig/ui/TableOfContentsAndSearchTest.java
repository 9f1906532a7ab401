/*
 * Tests, under Robolectric, how a downloaded edition's table of contents and its term search each
 * move a paged reader. Before each test a new edition is downloaded and a 600 x 800 reader is set
 * to its data source. The contents test renders every adapter row, flattens each row's text with
 * text(), then clicks rows and reads the reader's page. The search test drains every result,
 * highlights the second one and inspects the JavaScript last evaluated in the page shown.
 */
package com.altero.pugpig.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Search;
import com.altero.pugpig.util.SearchResult;
import com.altero.pugpig.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The table of contents and the search of a downloaded edition, each moving a paged reader.
 */
@RunWith(RobolectricTestRunner.class)
public class TableOfContentsAndSearchTest {
    private Document edition;
    private PagedDocControlEx reader;

    @Before
    public void showEdition() throws Exception {
        edition = DownloadedEdition.download("2024-01-05");
        reader = DownloadedEdition.reader(600, 800);
        // The contents test later casts this same data source to DocumentExtendedDataSource, so
        // the list and the reader read the same pages.
        reader.setDataSource(edition.dataSource());
    }

    /** Moves the reader to the page the contents picked, as the contents' owner does. */
    public static class Contents {
        final PagedDocControlEx reader;

        Contents(PagedDocControlEx reader) {
            this.reader = reader;
        }

        /**
         * The contents test registers this method by the string "pick", so that string and this
         * public method must stay in step; the page moved to is whichever one the control reports
         * as selected.
         */
        public void pick(TableOfContentsControl contents) {
            reader.setPageNumber(contents.selectedPageNumber(), true);
        }
    }

    /**
     * Concatenates, depth-first, the text of every TextView under the view; a group with no
     * TextView, or any other kind of view, gives "", which is how separator rows appear as empty
     * entries in the row list.
     */
    private static String text(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        String text = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text += text(((ViewGroup) view).getChildAt(i));
        return text;
    }

    @Test
    public void contentsListSectionsAndArticlesAndMoveTheReaderToThePickedOne() {
        TableOfContentsControl contents = new TableOfContentsControl(reader.getContext());
        ((FrameLayout) reader.getParent()).addView(contents, new FrameLayout.LayoutParams(600, 800));
        contents.setDataSource((DocumentExtendedDataSource) edition.dataSource());
        contents.addActionForControlEvents(new Contents(reader), "pick", 2);

        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < contents.getAdapter().getCount(); i++)
            rows.add(text(contents.getAdapter().getView(i, null, contents)));
        assertEquals("[news, Front page, Harbour bridge reopens after repairs, Rain to clear by the weekend, , sport, Late goal settles the derby, , puzzles, Mini crossword, Advertisement]", rows.toString());

        // Position 6 is the "Late goal settles the derby" row in the list above, and it moves the
        // reader to page 4.
        contents.performItemClick(null, 6, 6);
        assertEquals(4, reader.pageNumber());
        contents.performItemClick(null, 4, 4); // a separator can't be picked
        // Position 4 is the empty row between the news and sport sections, so the page stays 4.
        assertEquals(4, reader.pageNumber());
    }

    @Test
    public void searchStepsThroughThePagesThatHoldTheTermAndHighlightsTheOneShown() {
        Search search = (Search) new Search().initWithSearchTerm("bridge", edition.dataSource());
        ArrayList<String> found = new ArrayList<String>();
        SearchResult second = null;
        // Calls nextSearchResult until it gives null, records each hit as "page/index", and keeps
        // the second hit for highlighting.
        for (SearchResult result; (result = search.nextSearchResult()) != null; ) {
            found.add(result.pageNumber() + "/" + result.indexInPage());
            if (found.size() == 2)
                second = result;
        }
        // A search that has run out keeps answering null.
        assertNull(search.nextSearchResult());
        // The message is the list of hits, so a failure shows all of them.
        assertTrue(found.toString(), found.size() > 2 && found.get(0).startsWith("0/") && found.contains("1/0"));

        second.highlightResultInDocument(reader);
        assertEquals(second.pageNumber(), reader.pageNumber());
        WebView page = reader.currentPageView();
        DownloadedEdition.finishLoading(page);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The script must carry the highlight class prefix, pick the match by its indexInPage in
        // brackets, and scroll it into view.
        assertTrue(script, script.contains("pugpig-highlight-") && script.contains("[" + second.indexInPage() + "]") && script.contains("scrollIntoView"));
    }

    @Test
    public void searchSnippetsKeepABareAmpersandAndDecodeHexadecimalReferences() {
        assertEquals("Fish & chips", StringUtils.stringByStrippingHTML("Fish & <b>chips</b>"));
        // A hexadecimal numeric reference is decoded to its character, here U+00A3.
        assertEquals("\u00a35", StringUtils.stringByStrippingHTML("&#xA3;5"));
    }
}
