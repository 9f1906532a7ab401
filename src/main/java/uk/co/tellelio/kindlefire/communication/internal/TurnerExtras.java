/*
 * Intent extra keys for a page's title, section, sub-section and page number, plus an integer
 * article request constant of 1.
 */
package uk.co.tellelio.kindlefire.communication.internal;

public class TurnerExtras {
    public static final String TITLE_EXTRA = "title";
    public static final String SECTION_EXTRA = "section";
    public static final String SUB_SECTION_EXTRA = "subSection";
    public static final String PAGE_NUMBER_EXTRA = "currentPageNumber";

    public static final int ARTICLE_REQUEST = 1;
}
