/*
 * Wraps a DataFilter built from an Atom feed data source, a predicate and two ad-insertion
 * switches, and answers page and section questions from the filter's parsed entry models. init()
 * must run first: it parses the models and then builds the section list, and getSectionList throws
 * IllegalStateException until it has. Per-page getters look up the Entry at a page position
 * through the filter. Section lookups go from a page's section label to its index in the built
 * list.
 */
package uk.co.tellelio.kindlefire.ui.dao;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.datasource.filters.DataFilter;
import uk.co.tellelio.kindlefire.datasource.filters.Predicate;
import uk.co.tellelio.kindlefire.model.Entry;
import uk.co.tellelio.kindlefire.model.Section;

public class DataDAO {

    private List<Section> sections;

    private DataFilter filter;

    public DataDAO(AtomFeedDataSource dataSource, Predicate<AtomEntry> predicate,boolean enableInterstitialInsert,boolean enableFractionalInsert) {
        this.filter = new DataFilter(dataSource,predicate,enableInterstitialInsert,enableFractionalInsert);
    }

    /**
     * Used by getSectionIndexByPageNumber, which matches this label against each built section's
     * label.
     */
    private String getSectionLabel2(final int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        return model.getSectionLabel();
    }

    private List<Section> buildSectionList() {

// Walks the models in order, so sections come out in feed order and each section's start index is
// its front page's position i in getAtomEntryModels().
List<Section> labels = new ArrayList<Section>();
List<Entry> atomEntryModels = filter.getAtomEntryModels();
for (int i = 0; i < atomEntryModels.size(); i++) {
    Entry atomEntryModel = atomEntryModels.get(i);
    // only top-level front pages start a section
    if (isTopLevel(atomEntryModel) && atomEntryModel.isFrontPage()) {
        // Main-news sections take the TurnerTeal resource colour; every other section takes the
        // entry's own colour.
        int color = atomEntryModel.isMainNews()
                ? TurnerApplication.getInstance().getResources().getColor(R.color.TurnerTeal)
                : atomEntryModel.getColor();
        Section section = new Section(
                atomEntryModel.getSectionLabel(),
                i,
                atomEntryModel.getAlternateLink(),
                color,
                atomEntryModel.isMainNews());

        // Duplicates are decided by Section.equals, and the first matching section in feed order
        // is the one kept.
        if (!labels.contains(section)) {
            labels.add(section);
        }
    }
}

return labels;
    }

    private boolean isTopLevel(Entry entry) {
        // Only entries at level 1 count as top level.
        return entry.getLevel() == 1;
    }



    public boolean areModelsParsed() {
        return filter.areModelsParsed();
    }

    public String getAdvertType(final String pageType) {
        // An exact, case-sensitive match; pageType must not be null.
        return pageType.equals("interstitial_ad_placeholder") ? "Interstitial" : "";
    }

    public String getArticleTitle(final int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        return model.getTitle();
    }

    public DataFilter getFilteredDataSource() {
        return filter;
    }

    public int getPageNumberForUrl(URL url) {
        return filter.pageNumberForURL(url);
    }

    public String getPageType(final int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        return model.getPageType();
    }

    /**
     * Fetch the page type info
     *
     * @param position page position
     * @return PageTypeInfo object
     */
    public PageTypeInfo getPageTypeInfo(int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        return new PageTypeInfo(model.getPageType(), model.getSectionName());
    }

    public Section getSection(final int position) {
        // Here position is an index into the section list, not a page number, and List.get throws
        // for an index outside the list.
        return getSectionList().get(position);
    }

    public Section getSectionByPageNumber(final int pagePosition) {
        int index = getSectionIndexByPageNumber(pagePosition);
        // Returns null when the page's label matches no section.
        return (index >= 0) ? getSection(index) : null;
    }

    public int getSectionIndexByPageNumber(final int pagePosition) {
        String label = getSectionLabel2(pagePosition);
        // Linear scan, and the first label match wins. For example, with sections labelled News
        // and Sport, a page labelled Sport gives 1.
        for (int i = 0; i < getSectionList().size(); ++i) {
            if (getSectionList().get(i).getLabel().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    public List<Section> getSectionList(){
        // sections is only assigned in init(), so any earlier call ends up here.
        if (sections == null) {
            throw new IllegalStateException("Current object is not initialized. Please call init() before using it");
        }
        return sections;
    }

    public String getSectionName(final int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        return model.getSectionName();
    }

    public String getUniqueId(final int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        // Every interstitial placeholder page gets the same fixed id instead of its entry's id.
        return "interstitial_ad_placeholder".equals(model.getPageType()) ? "interstitialAdvert" : model
                .getUniqueId();
    }

    public void init() {
        // Parsing must come first, because buildSectionList reads the parsed models.
        filter.parseAtomEntryModels();
        sections = buildSectionList();
    }

    public boolean isAd(int position) {
        return filter.isThisPageAnAd(position);
    }

    public boolean isDataSourceCorrupted() {
        // True when the filter is null, has no model list, or has an empty one.
        return (filter == null) || filter.getAtomEntryModels() == null || filter.getAtomEntryModels().size() == 0;
    }

    public boolean isPageNumberWithinRange(final int position) {
        // Valid positions run from 0 to the model count minus one.
        return (position >= 0) && (position < filter.getAtomEntryModels().size());
    }

    public boolean isSectionMainNews(final int position) {
        Entry model = filter.getAtomEntryModelForPage(position);
        // A main-news flag counts only on a level-1 entry.
        return isTopLevel(model) && model.isMainNews();
    }

    public void onDestroy(){
        filter.onDestroy();
    }

    public boolean shouldThisPageDisplayFractionalAds(final int position) {
        return filter.shouldThisPageDisplayFractionalAds(position);
    }
}
