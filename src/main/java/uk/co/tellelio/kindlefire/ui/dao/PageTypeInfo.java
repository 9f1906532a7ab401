/*
 * Holds a page type and a section name side by side with no setters; DataDAO.getPageTypeInfo fills
 * both from one entry.
 */
package uk.co.tellelio.kindlefire.ui.dao;

public class PageTypeInfo {

    private String pageType;
    private String section;

    public PageTypeInfo(final String pageType, final String section) {
        this.pageType = pageType;
        this.section = section;
    }

    public String getPageType() {
        return pageType;
    }

    public String getSection() {
        return section;
    }

}
