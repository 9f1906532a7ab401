/*
 * Holds one match: its page number, its 0-based index among that page's matches, a plain-text
 * snippet and the Search that produced it. A hasScrolled flag lets the document scroll to the
 * match only once per highlight. An empty result carries no match; highlighting it only binds the
 * search's highlight actions to the control at its current page.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.ui.PagedDocControlEx;

public class SearchResult 
{
    // protected
    protected Search search;
    protected int pageNumber;
    protected int indexInPage;
    protected boolean hasScrolled;
    protected boolean emptyResult;
    protected String snippet;

    protected Object init() {
        Object self = this;

        return self;
    }

    public Object initWithSearch(Search srch) {
        SearchResult self = this;

        if (self != null) {
            self.setSearch(srch);
        }

        return self;
    }

    public boolean isEmptyResult() { return emptyResult; }

    public int pageNumber() { return pageNumber; }

    void setPageNumber(int value) { pageNumber = value; }

    public int indexInPage() { return indexInPage; }

    void setIndexInPage(int value) { indexInPage = value; }

    boolean hasScrolled() { return hasScrolled; }

    Search search() { return search; }
    
    void setSearch(Search value) { search = value; }

    public void setEmptyResult(boolean value) { emptyResult = value; }

    public String snippet() { return snippet; }
    void setSnippet(String value) { snippet = value; }

    void setHasScrolled(boolean value) { hasScrolled = value; }

    public void highlightResultInDocument(PagedDocControlEx control) {
        // A real result's page is looked up by URL in the control's own data source; -1 means that
        // control has no such page, and nothing happens.
        int targetPage = isEmptyResult() ? control.pageNumber() : 
            control.dataSource().pageNumberForURL(
                search.dataSource().urlForPageNumber(pageNumber));
        if (targetPage != -1) {
            setHasScrolled(false);
            boolean updateControlContents = search.highlightResult(this, control);
            // A page change is left to setPageNumber; on the same page the control is refreshed
            // only when highlightResult has just bound it.
            if (control.pageNumber() != targetPage)
                control.setPageNumber(targetPage, true);
            else {
                if (updateControlContents)
                    control.refreshPageNumber(targetPage, 1);
            }
        }
    }
}
