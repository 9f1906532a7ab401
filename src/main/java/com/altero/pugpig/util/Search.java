/*
 * Finds the matches of a search term page by page and drives their highlighting in a paged
 * document control. nextSearchResult walks the data source's pages in order. It loads each page's
 * text and turns each MarkupSearcher match into a SearchResult with a page number, an in-page
 * index and a snippet. Between calls, the position is kept in a cached per-page list and two
 * cursors, nextPageNumber and nextIndexInPage. highlightResult binds the search to one control by
 * registering two named actions on it, one for the inject-JS-params-ready event and one for the
 * snapshot-finished event. clearHighlights unregisters them and refreshes the control's current
 * page.
 */
package com.altero.pugpig.util;

import android.graphics.Color;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.WebView;

import java.net.URL;
import java.util.ArrayList;

public class Search 
{
    
    /**
     * Caps how many matches one page yields; zero or negative means no cap. E.g. with 3, a page
     * holding five matches gives only the first three.
     */
    public int maxResultsPerPage;

    // protected
    protected String searchTerm; 
    protected DocumentDataSource dataSource;
    
    protected int highlightColor;
    protected int activeHighlightColor;

    /**
     * Number returned by the control's addHighlightString on page load; it identifies the
     * highlight set that is recoloured and scrolled to for the active result.
     */
    protected int activeHighlightNumber;
    protected SearchResult activeResult;
    protected PagedDocControlEx activeControl;

    /**
     * Starts at 0 by default, so the first nextSearchResult call searches from the first page; it
     * is advanced before a page is searched, so no page is searched twice.
     */
    protected int nextPageNumber;
    protected int nextIndexInPage;
    /**
     * Matches of the page being walked; null means the next call must fetch a further page first.
     */
    protected ArrayList activePageResults;

    /**
     * Re-entry guard: a highlightResult call made while another is running does nothing and
     * returns false.
     */
    boolean highlightingInProgress = false;
    
    
    protected Object init() {
        Object self = this;

        return self;
    }

    /**
     * Must run before nextSearchResult or highlighting, which read dataSource and searchTerm.
     */
    public Object initWithSearchTerm(String term, DocumentDataSource theDataSource) {
        Search self = this;

        if (self != null) {
        	self.setSearchTerm(term);
        	self.setDataSource(theDataSource);
        	
        	// ltgray
        	self.setHighlightColor(Color.rgb(0xd8, 0xd8, 0xd8));
        	// lime green
        	self.setActiveHighlightColor(Color.rgb(0x51, 0xf2, 0x91));            
        }

        return self;
    }

    /**
     * Returns the next match in page order, or null once the pages run out, and keeps returning
     * null after that. E.g. 3 pages with two matches on page 1: the first call skips empty page 0
     * and returns page 1 index 0, and the second returns index 1. The third finds the list used
     * up, clears it, searches page 2 (empty), and then returns null.
     */
    public SearchResult nextSearchResult() {
        SearchResult returnResult = null;
        while (true) {
            if (activePageResults == null) {
                setNextIndexInPage(0);
                // Skips pages that have no matches; the in-page index was reset above because any
                // page loaded here starts at its first match.
                while (nextPageNumber < dataSource.numberOfPages()) {
                    int pageNumber = nextPageNumber;  
                    setNextPageNumber(nextPageNumber + 1);
                    setActivePageResults(searchResultsForPageNumber(pageNumber));
                    if (activePageResults.size() != 0) break;
                }
                // Only still null when no page was left to search; an empty list from the last
                // page instead falls through to the reset below, and the next pass ends here.
                if (activePageResults == null) break;
            }
            if (nextIndexInPage < activePageResults.size()) {
                int indexInPage = nextIndexInPage;
                setNextIndexInPage(nextIndexInPage + 1);
                returnResult = (SearchResult) activePageResults.get(indexInPage);
                break;
            }
            setActivePageResults(null);
        }

        return returnResult;
    }

    public SearchResult previousSearchResult() {
        SearchResult returnResult = null;
        // not implemented
        return returnResult;
    }

    /**
     * Does nothing when no control is bound; otherwise it unhooks both actions, refreshes the
     * current page and forgets the control.
     */
    public void clearHighlights() {
        if (activeControl != null) {
            removeHighlightEvents();
            activeControl.refreshPageNumber(activeControl.pageNumber(), 1);
            activeControl = null;
        }
    }

    public String searchTerm() {
        return searchTerm;
    }

    DocumentDataSource dataSource() {
        return dataSource;
    }

    int nextPageNumber() {
        return nextPageNumber;
    }

    int nextIndexInPage() {
        return nextIndexInPage;
    }

    public int highlightColor() {
        return highlightColor;
    }

    public int activeHighlightColor() {
        return activeHighlightColor;
    }

    int activeHighlightNumber() {
        return activeHighlightNumber;
    }

    SearchResult activeResult() {
        return activeResult;
    }

    PagedDocControlEx activeControl() {
        return activeControl;
    }

    ArrayList activePageResults() {
        return activePageResults;
    }

    void setSearchTerm(String value) {
        searchTerm = value;
    }

    void setDataSource(DocumentDataSource value) {
        dataSource = value;
    }

    void setNextPageNumber(int value) {
        nextPageNumber = value;
    }

    void setNextIndexInPage(int value) {
        nextIndexInPage = value;
    }

    public void setHighlightColor(int value) {
        highlightColor = value;
    }

    public void setActiveHighlightColor(int value) {
        activeHighlightColor = value;
    }

    void setActiveHighlightNumber(int value) {
        activeHighlightNumber = value;
    }

    void setActiveResult(SearchResult value) {
        activeResult = value;
    }

    void setActiveControl(PagedDocControlEx value) {
        activeControl = value;
    }

    void setActivePageResults(ArrayList value) {
        activePageResults = value;
    }

    // returns true if the control changed and its contents need updating
    boolean highlightResult(SearchResult result, PagedDocControlEx control) {
        boolean returnValue = false;
        // Ignores nested calls, e.g. ones triggered by the control while this method runs.
        if (!highlightingInProgress) {
            highlightingInProgress = true;
            // Rebinding moves both actions from the old control to the new one; the true result
            // tells SearchResult to refresh the page when it stays on it.
            if (activeControl != control) {
                removeHighlightEvents();
                setActiveControl(control);
                addHighlightEvents();
                returnValue = true;
            }
            // An empty result only binds the control; a real one becomes active and focusing is
            // tried at once, which acts only if the control already shows its page.
            if (!result.isEmptyResult()) {
                setActiveResult(result);
                focusSearchTermWhenSnapshotFinished(null);
            }
            highlightingInProgress = false;
        }

        return returnValue;
    }

    void addHighlightEvents() {
        // These strings name the handler methods below and must stay in step with those method
        // names.
        activeControl.addActionForControlEvents(this, "highlightSearchTermOnLoad", 
                PagedDocControlEx.ControlEventInjectJSParamsReady);
        activeControl.addActionForControlEvents(this, "focusSearchTermWhenSnapshotFinished", 
                PagedDocControlEx.ControlEventSnapshotFinished);
    }

    void removeHighlightEvents() {
        if (activeControl != null) {
            activeControl.removeActionForControlEvents(this, "highlightSearchTermOnLoad", 
                    PagedDocControlEx.ControlEventInjectJSParamsReady);
            activeControl.removeActionForControlEvents(this, "focusSearchTermWhenSnapshotFinished", 
                    PagedDocControlEx.ControlEventSnapshotFinished);
        }
    }

    void highlightSearchTermOnLoad(URL object) {
        // Highlights every occurrence of the term in the normal colour and keeps the returned
        // number for the focus step.
        activeHighlightNumber = activeControl.addHighlightString(searchTerm, highlightColor);
    }

    /**
     * Acts only when the control shows the active result's page, and checks currentPageView before
     * each step. The match is recoloured and its pane moved to on every snapshot, but scrolling
     * happens once: hasScrolled is set afterwards and only highlightResultInDocument clears it.
     */
    void focusSearchTermWhenSnapshotFinished(WebView view) {
        if (activeResult != null && activeControl.pageNumber() == activeResult.pageNumber()) {
            int indexInPage = activeResult.indexInPage();
            if (activeControl.currentPageView() != null)
                activeControl.setColor(activeHighlightColor, activeHighlightNumber, indexInPage);
            if (activeControl.currentPageView() != null)
                activeControl.moveToPaneforHighlightNumber(activeHighlightNumber, indexInPage, true);
            if (activeControl.currentPageView() != null && activeControl.isScrollEnabled()
                    && !activeResult.hasScrolled())
                activeControl.scrollToHighlightNumber(activeHighlightNumber, indexInPage);
            if (activeControl.currentPageView() != null)
                activeResult.setHasScrolled(true);
        }
    }

    /**
     * Never returns null: missing or empty page text, or no matches, gives an empty list.
     * indexInPage equals the result's 0-based position in the list.
     */
    ArrayList searchResultsForPageNumber(int pageNumber) {
        ArrayList results = new ArrayList();
        String textData = textDataForPageNumber(pageNumber);
        if (textData != null && textData.length() > 0) {
            MarkupSearcher searcher = (MarkupSearcher) new MarkupSearcher().initWithNeedle(searchTerm, 
                    textData);
            while (true) {
                ArrayList ranges = searcher.nextMatch();
                if (ranges == null) break;
                SearchResult result = (SearchResult) new SearchResult().initWithSearch(this);
                result.setPageNumber(pageNumber);
                result.setIndexInPage(results.size());
                result.setSnippet(snippetFromMarkupString(textData, ranges));
                results.add(result);
                if (maxResultsPerPage > 0 && results.size() >= maxResultsPerPage) break;
            }
        }

        return results;
    }

    String textDataForPageNumber(int pageNumber) {
        URL url = dataSource.urlForPageNumber(pageNumber);
        return StringUtils.stringWithContentsOfURL(url);
    }

    /**
     * Each range is an int pair whose first value is a match start. The cut runs from the first
     * range's start to 500 characters past the last range's second value, clamped to the text
     * length, and is then stripped of markup and cut to 100 characters. E.g. ranges {120,126} and
     * {300,306} in a 700-character text cut 120..700.
     */
    String snippetFromMarkupString(String text, ArrayList ranges) {
        int[] firstRange = (int[]) ranges.get(0);
        int[] lastRange = (ranges.size() != 0) ? (int[]) ranges.get(ranges.size()-1) : firstRange;
        int[] snippetRange = {firstRange[0], Math.min(lastRange[1] + 500, text.length())};
        String markupString;
        try {
            markupString = StringUtils.stringByStrippingHTML(text.substring(snippetRange[0], snippetRange[1]));
            if (markupString.length() > 100)
                markupString = markupString.substring(0, 100);
        } catch (IndexOutOfBoundsException e) {
            markupString = "FAILED";
        }

        return markupString;
    }
}
