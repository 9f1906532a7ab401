/*
 * Picks the ad page numbers to prefetch around a visible position, as a contiguous run of entries
 * from an ascending list. When the position is itself an ad page, the run reaches the window size
 * on each side of it. Otherwise the nearest ad page is found and the run is shifted so it brackets
 * the position.
 */
package uk.co.tellelio.kindlefire.ui.editionreader.ads.fetch;

import java.util.ArrayList;
import java.util.List;

import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * This class will find the list of page numbers to prefetch online ads for given a visibile position specific 
 * to the templates (grid, cards, column)
 *
 */
public class AdsProximityFinder {
	protected TurnerLog logger = TurnerLog.getLogger(AdsProximityFinder.class);

	private final List<Integer> pageNumbers;
	private final int prefetchWindowSize;

	public AdsProximityFinder(List<Integer> pageNumbers, int prefetchWindowSize) {
		this.pageNumbers = pageNumbers;
		this.prefetchWindowSize = prefetchWindowSize;
	}

	/**
	 * Get a list of page numbers for which we should prefetch ads in order to appear instantaneous in the user
	 * interface
	 */
	public List<Integer> getProximityAdsPageNumbersForPosition(int visibleViewPosition) {
		int startIndex = 0;
		int endIndex = 0;
		ArrayList<Integer> pageNumbersList = new ArrayList<Integer>();
		if (pageNumbers == null || pageNumbers.size() == 0) {
			return pageNumbersList;
		}
		// The search starts from the distance to the last entry, and the <= test below then picks
		// the closest entry, or the later one on a tie.
		int difference = Math.abs(pageNumbers.get(pageNumbers.size() - 1) - visibleViewPosition);
		final boolean contains = pageNumbers.contains(visibleViewPosition);
		if (contains) {
			int visiblePageNumberIndex = pageNumbers.indexOf(visibleViewPosition);
			// With window 1, the list [3, 8, 13] and position 8 give index 1, start 0 and end 2,
			// so all three pages are returned.
			startIndex = visiblePageNumberIndex - prefetchWindowSize < 0 ? 0 : visiblePageNumberIndex - prefetchWindowSize;
			endIndex = prefetchWindowSize + visiblePageNumberIndex > pageNumbers.size() - 1 ? pageNumbers.size() - 1
					: prefetchWindowSize + visiblePageNumberIndex;
		} else {
			int foundIndex = 0;
			for (int i = 0; i < pageNumbers.size(); i++) {
				Integer pageNumberInPageNumbers = pageNumbers.get(i);

				final int distanceFromVisiblePositionToAPageNumberInPageNumbers = Math.abs(pageNumberInPageNumbers - visibleViewPosition);
				if (distanceFromVisiblePositionToAPageNumberInPageNumbers <= difference) {
					difference = distanceFromVisiblePositionToAPageNumberInPageNumbers;
					foundIndex = i;
				}
			}

			Integer visiblePageNumber = pageNumbers.get(foundIndex);
			// True when the nearest ad page lies after the position. The window then keeps its
			// full reach backwards and one less forwards, and the else branch does the reverse.
			// With window 1 and [3, 8, 13], position 6 gives [3, 8] and position 10 gives [8, 13].
			boolean isProximate = visibleViewPosition < visiblePageNumber;
			if (isProximate) {
				// If the window would run past the first entry, startIndex keeps its initial 0.
				startIndex = foundIndex - prefetchWindowSize >= 0 ? foundIndex - prefetchWindowSize : startIndex;
				endIndex = prefetchWindowSize + foundIndex > pageNumbers.size() - 1 ? pageNumbers.size() - 1
						: prefetchWindowSize + foundIndex - 1;
			} else {
				startIndex = foundIndex - prefetchWindowSize >= 0 ? foundIndex - prefetchWindowSize + 1 : startIndex;
				endIndex = prefetchWindowSize + foundIndex > pageNumbers.size() - 1 ? pageNumbers.size() - 1
						: prefetchWindowSize + foundIndex;
			}
		}
		for (int i = startIndex; i <= endIndex; i++) {
			pageNumbersList.add(pageNumbers.get(i));
		}
		return pageNumbersList;
	}
}
