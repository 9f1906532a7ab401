/*
 * Copies every category-derived value of an Entry into plain fields once, so the getters here
 * return stored values instead of re-reading the AtomEntry on each call. Mapper.createFromEntry
 * reads the categories through the inherited Entry.Mapper readers, using the same schemes and
 * defaults as Entry's getters. It then copies the page, position and section counters. Each getter
 * overrides Entry's version and returns its field.
 */
package uk.co.tellelio.kindlefire.model;

import com.altero.pugpig.container.AtomEntry;

import java.net.URL;

public class CachedEntry extends Entry {

	/**
	 * Mapper copies the category values of an existing entry into a CachedEntry
	 */
	public static class Mapper extends Entry.Mapper {

		/**
		 * The entry must carry a non-null AtomEntry. The category readers fall back to defaults on
		 * a null AtomEntry, but atomEntry.title() below would throw a NullPointerException.
		 */
		public static CachedEntry createFromEntry(Entry entry) {
			CachedEntry mdsEntry = new CachedEntry();
			AtomEntry atomEntry = entry.getAtomEntry();
			// Each boolean flag is true only when its category parses to exactly 1. A missing or
			// non-numeric category yields the default 0, which gives false.
			mdsEntry.frontPage = readIntCategory(atomEntry, "http://schema.pugpig.com/is_frontpage", 0) == 1;
			mdsEntry.displayFractionalAds = readIntCategory(atomEntry, "http://schema.pugpig.com/display_fractional_advert", 0) == 1;
			mdsEntry.mainNews = readIntCategory(atomEntry, "http://schema.pugpig.com/is_mainnews", 0) == 1;
			mdsEntry.level = readShortCategory(atomEntry, "http://schema.pugpig.com/level", (short) 1);
			// The same scheme is read twice. With alpha false, the colour is stored as given. With
			// alpha true, 4D is prefixed to the hex after the '#', so "#1A2B3C" becomes
			// "#4D1A2B3C", an alpha of 77 out of 255. If a read fails, the matching theme colour
			// is stored instead.
			mdsEntry.color2 = readColorCategory(atomEntry, "http://schema.pugpig.com/section_main_color", false);
			mdsEntry.color30Transparent = readColorCategory(atomEntry, "http://schema.pugpig.com/section_main_color", true);
			mdsEntry.hideMasterHead = readIntCategory(atomEntry, "http://schema.pugpig.com/hide-masterhead", 0) == 1;
			mdsEntry.sectionName = readStringCategory(atomEntry, "http://schema.pugpig.com/section", null);
			mdsEntry.sectionLabel = readStringCategory(atomEntry, "http://schema.pugpig.com/section_label", null);
			mdsEntry.pageType = readStringCategory(atomEntry, "http://schema.pugpig.com/pagetype", null);
			mdsEntry.shareLink = readStringCategory(atomEntry, "http://schema.pugpig.com/share-link", null);
			mdsEntry.title = atomEntry.title();
			mdsEntry.uniqueId = atomEntry.uniqueId();
			mdsEntry.alternateLink = atomEntry.alternateLink();
                        mdsEntry.atxSponsored = readIntCategory(atomEntry, "http://schema.pugpig.com/atx-sponsored", 0) == 1;
                        // The campaign fields default to "" rather than null, unlike the section
                        // and page-type strings above.
                        mdsEntry.atxCampaignId = readStringCategory(atomEntry, "http://schema.pugpig.com/atx-campaign-id", "");
                        mdsEntry.atxCampaignUrl = readStringCategory(atomEntry, "http://schema.pugpig.com/atx-campaign-url", "");

			// The page numbers are written twice. The inherited setters fill Entry's private
			// fields, and the local copies hold what this class's overridden getters return.
			mdsEntry.setOriginalPageNumber(entry.getOriginalPageNumber());
			mdsEntry.setFilteredPageNumber(entry.getFilteredPageNumber());
			mdsEntry.originalPageNumber2 = entry.getOriginalPageNumber();
			mdsEntry.filteredPageNumber2 = entry.getFilteredPageNumber();
			mdsEntry.setPosition(entry.getPosition());
			mdsEntry.setNumberInSection(entry.getNumberInSection());
			mdsEntry.setTotalCountInSection(entry.getTotalCountInSection());
			mdsEntry.setSectionPageNumber(entry.getSectionPageNumber());
			return mdsEntry;
		}

	
	}

    private int color2;
    private int color30Transparent;
    private short level;
    private String sectionName;
    private String sectionLabel;
    private String title;
    private String uniqueId;
    private URL alternateLink;
    private String shareLink;
    /**
     * These hold page numbers here because Entry's fields are private and its getters are
     * overridden.
     */
    private int originalPageNumber2;
    private int filteredPageNumber2;
    private boolean frontPage;
    private boolean displayFractionalAds;
    private boolean mainNews;
    private String pageType;
    private boolean hideMasterHead;
    private boolean atxSponsored;
    private String atxCampaignId;
    private String atxCampaignUrl;
    
    @Override
	public URL getAlternateLink() {
		return alternateLink;
	}

    @Override
	public String getAtxCampaignId() {
		return atxCampaignId;
	}
    
    @Override
	public String getAtxCampaignURL() {
		return atxCampaignUrl;
	}
    
    @Override
	public int getColor() {
		return color2;
	}

    /**
     * Pre-computed for this entry's color with 30% transparent.
     */
    @Override
	public int getColor30Transparent() {
    	return color30Transparent;
    }

    @Override
	public int getFilteredPageNumber() {
    	return filteredPageNumber2;
    }

    @Override
	public short getLevel() {
    	return level;
    }

    @Override
	public int getOriginalPageNumber() {
    	return originalPageNumber2;
    }

	@Override
	public String getPageType() {
		return pageType;
	}
    
    @Override
	public String getSectionLabel() {
    	return sectionLabel;
    }

    @Override
	public String getSectionName() {
    	return sectionName;
    }

    @Override
	public String getShareLink() {
    	return shareLink;
    }

    @Override
	public String getTitle() {
    	return title;
    }

    @Override
	public String getUniqueId() {
    	return uniqueId;
    }

    @Override
	public boolean isAtxSponsored() {
    	return atxSponsored;
    }

    @Override
	public boolean isFrontPage() {
    	return frontPage;
    }

    @Override
	public boolean isMainNews() {
    	return mainNews;
    }

    @Override
	public boolean shouldDisplayFractionalAds() {
    	return displayFractionalAds;
    }
    
    @Override
 	public boolean shouldHideMasterHead() {
    	return hideMasterHead;
    }
}
