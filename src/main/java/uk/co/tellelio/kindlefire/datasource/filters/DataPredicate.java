/*
 * Keeps an entry unless it is an interstitial ad placeholder page, or it belongs to the "puzzles"
 * section while puzzles are switched off.
 */
package uk.co.tellelio.kindlefire.datasource.filters;

import com.altero.pugpig.container.AtomEntry;

import uk.co.tellelio.kindlefire.util.XmlSchemes;

public class DataPredicate implements Predicate<AtomEntry>, XmlSchemes {
	
	private boolean puzzlesEnabled;
	
	public DataPredicate(boolean displayPuzzles) {
		this.puzzlesEnabled = displayPuzzles;
	}
	
	private boolean isPuzzleAllowed(AtomEntry entry) {
		String pageSection = entry.categoryWithScheme("http://schema.pugpig.com/section");
		// Entries with no section, or with any other section, are always allowed.
		return "puzzles".equals(pageSection) ? puzzlesEnabled : true;
	}
	
	private boolean isPlaceholderPage(AtomEntry entry) {
		String pageType = entry.categoryWithScheme("http://schema.pugpig.com/pagetype");
		return (pageType != null && "interstitial_ad_placeholder".equals(pageType));
	}

	@Override
	public boolean apply(AtomEntry entry) {
		return !isPlaceholderPage(entry) && isPuzzleAllowed(entry);
	}

	
}
