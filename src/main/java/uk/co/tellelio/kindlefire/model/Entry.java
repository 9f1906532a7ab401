/*
 * Exposes an AtomEntry's categories as typed values, parsing them again on every getter call
 * through Mapper's static readers. Each reader falls back to a default when the category is
 * missing or cannot be parsed. Page, position, section counters and the article colour are plain
 * fields that callers set; they are not read from the feed. CachedEntry extends both Entry and
 * Mapper to freeze the parsed values.
 */
package uk.co.tellelio.kindlefire.model;

import android.graphics.Color;

import com.altero.pugpig.container.AtomEntry;

import java.net.URL;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;

/**
 * Entry wraps an AtomEntry and exposes its categories
 */
public class Entry {

	/**
	 * Mapper reads typed values from the categories of an AtomEntry
	 */
	public static class Mapper {
        /**
         * This is the fallback colour from app resources, and it needs the application instance to
         * exist. When alphaVersion is true it picks the 30-opaque teal variant; otherwise it picks
         * the plain teal.
         */
        private static int themeColor(boolean alphaVersion){
            return (alphaVersion)?
                        TurnerApplication.getInstance().getResources().getColor(R.color.TurnerTeal_30_Opaque):
                        TurnerApplication.getInstance().getResources().getColor(R.color.TurnerTeal);

        }

		public static Entry createFromAtomEntry(AtomEntry atomEntry) {
			Entry entry = new Entry();
			entry.atomEntry = atomEntry;
			return entry;
		}

		/**
		 * Any failure falls back to themeColor. A failure is a null AtomEntry, a missing category
		 * (null string), a value without '#' (split gives no index 1), or a string that parseColor
		 * rejects.
		 */
		protected static int readColorCategory(AtomEntry ate, String p_namespace, boolean alpha) {
			try {
				String color = ate.categoryWithScheme(p_namespace);
				// parseColor accepts #RRGGBB or #AARRGGBB. With alpha set, a value that is already
				// 8 digits becomes 10 digits, is rejected, and falls back to the theme colour.
				return (alpha) ?	Color.parseColor("#4D"+color.split("#")[1])
                                : Color.parseColor(color);
			} catch (Exception ex) {
				return themeColor(alpha);
			}
		}

		/**
		 * Every exception is swallowed, so a null AtomEntry, a missing category or text such as
		 * "yes" all return defaultVal. "1" returns 1.
		 */
		protected static int readIntCategory(AtomEntry ate, String namespace, int defaultVal) {
			int value = defaultVal;
			try {
				value = Integer.parseInt(ate.categoryWithScheme(namespace));
			} catch (Exception ex) {}
			return value;
		}

		/**
		 * Values outside -32768..32767, missing values or non-numeric values all return
		 * p_defaultVal.
		 */
		protected static short readShortCategory(AtomEntry ate, String p_namespace, short p_defaultVal) {
			short ret;
			try {
				ret = Short.parseShort(ate.categoryWithScheme(p_namespace));
			} catch (Exception ex) {
				ret = p_defaultVal;
			}
			return ret;
		}

		/**
		 * A null AtomEntry yields "" rather than p_defaultVal, because "" is non-null. Only a
		 * missing category returns p_defaultVal, so the null default in the getters applies only
		 * then.
		 */
		protected static String readStringCategory(AtomEntry ate, String p_namespace, String p_defaultVal) {
			String ret;
			if (ate != null) {
				ret = ate.categoryWithScheme(p_namespace);
			} else {
				ret = "";
			}
			return ret != null ? ret : p_defaultVal;
		}
	}

    // Fields from Atom Entry
	private AtomEntry atomEntry;

	/**
	 * The counters below are set by callers through the setters and are never derived from the
	 * AtomEntry.
	 */
	private int filteredPageNumber;
    private int originalPageNumber;

    private int numberInSection;
    private int totalCountInSection;
    private int sectionPageNumber;

    private int position;
    private int color;

    /**
     * getColor compares the parsed level against this value to decide whether to use the colour
     * assigned through setColor.
     */
    public static final short ARTICLE_LEVEL = 2;

	public URL getAlternateLink() {
        // This dereferences atomEntry directly, so it throws if the entry was built without an
        // AtomEntry.
        return atomEntry.alternateLink();
    }

	public AtomEntry getAtomEntry() {
		return atomEntry;
	}

	public String getAtxCampaignId() {
		return Mapper.readStringCategory(atomEntry, "http://schema.pugpig.com/atx-campaign-id", "");
	}

	public String getAtxCampaignURL() {
		String retVal = Mapper.readStringCategory(atomEntry, "http://schema.pugpig.com/atx-campaign-url", "");
		return retVal == null ? "" : retVal;
	}

	// Hook method for subclasses
	public int getColor() {
		// Article-level entries return the colour given to setColor, or 0 if it was never set. All
		// other levels parse section_main_color on each call.
		if (getLevel() == ARTICLE_LEVEL) {
			return color;
		}

        return Mapper.readColorCategory(atomEntry, "http://schema.pugpig.com/section_main_color", false);
	}

    public int getColor30Transparent() {
        return Mapper.readColorCategory(atomEntry, "http://schema.pugpig.com/section_main_color", true);
    }

    // Hook method for subclasses
    public int getFilteredPageNumber() {
        return filteredPageNumber;
	}

    public short getLevel() {
        // A missing level defaults to 1, so an entry without a level category is never treated as
        // ARTICLE_LEVEL.
        return Mapper.readShortCategory(atomEntry, "http://schema.pugpig.com/level", (short) 1);
    }

    public int getNumberInSection() {
    	return numberInSection;
    }

	public int getOriginalPageNumber() {
		return originalPageNumber;
	}

	public String getPageType() {
        return Mapper.readStringCategory(atomEntry, "http://schema.pugpig.com/pagetype", null);
    }

    public int getPosition() {
        return position;
    }

    public String getSectionLabel() {
        return Mapper.readStringCategory(atomEntry, "http://schema.pugpig.com/section_label", null);
    }

	public String getSectionName() {
        return Mapper.readStringCategory(atomEntry, "http://schema.pugpig.com/section", null);
    }

    public int getSectionPageNumber() {
    	return sectionPageNumber;
    }

    public String getShareLink() {
        return Mapper.readStringCategory(atomEntry, "http://schema.pugpig.com/share-link", null);
    }

    public String getTitle() {
        return atomEntry.title();
    }

    public int getTotalCountInSection() {
    	return totalCountInSection;
    }

    public String getUniqueId() {
        return atomEntry.uniqueId();
    }

    public boolean isAtxSponsored() {
    	// Like the other flags here, this is true only when the category parses to exactly 1.
    	return Mapper.readIntCategory(atomEntry, "http://schema.pugpig.com/atx-sponsored", 0) == 1;
    }

    public boolean isFrontPage() {
        return Mapper.readIntCategory(atomEntry, "http://schema.pugpig.com/is_frontpage", 0) == 1;
    }

    public boolean isMainNews() {
        return Mapper.readIntCategory(atomEntry, "http://schema.pugpig.com/is_mainnews", 0) == 1;
    }

    public void setColor(int p_color) {
    	this.color = p_color;
    }

    public void setFilteredPageNumber(int pageNumber) {
	    this.filteredPageNumber = pageNumber;
	}

    public void setNumberInSection(int n) {
        this.numberInSection = n;
    }

    public void setOriginalPageNumber(int pageNumber) {
        this.originalPageNumber = pageNumber;
    }

    public void setPosition(int p_position) {
        this.position = p_position;
    }

    public void setSectionPageNumber(int n) {
    	this.sectionPageNumber = n;
    }

    public void setTotalCountInSection(int n) {
    	this.totalCountInSection = n;
    }

    public boolean shouldDisplayFractionalAds() {
    	return Mapper.readIntCategory(atomEntry, "http://schema.pugpig.com/display_fractional_advert", 0) == 1;
    }

    public boolean shouldHideMasterHead() {
    	return Mapper.readIntCategory(atomEntry, "http://schema.pugpig.com/hide-masterhead", 0) == 1;
    }

}
